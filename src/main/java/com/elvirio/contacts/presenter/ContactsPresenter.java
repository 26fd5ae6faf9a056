/*
 * Presenter for the contacts screens. It reads the attached view's Activity and hands each request
 * to its ContactsModel, passing itself as the ResultCallBack. The inherited findDataCallBack then
 * carries results back to the view.
 */
package com.elvirio.contacts.presenter;

import android.app.Activity;

import com.elvirio.contacts.entity.ContactsTabType;
import com.elvirio.contacts.model.ContactsModel;
import com.elvirio.library.entity.UserCallInfo;
import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;

/**
 * Thin layer over ContactsModel; the tag of each request is the method name. With no view
 * attached no request is sent.
 */
public class ContactsPresenter extends BasePresenter<IBaseView> {

    private ContactsModel model;

    public ContactsPresenter() {
        model = new ContactsModel();
    }

    public void findContacts(int pageNo, int pageSize, ContactsTabType contactsTabType) {
        // The weak reference is empty once the view is gone, and then the call does nothing.
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            // pageNo is passed as the model's pageIndex, which starts at 1.
            model.findContacts("findContacts", pageNo, pageSize, contactsTabType, activity, this);
        }
    }

    public void updateContactsFlag(String id) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            model.updateContactsFlag("updateContactsFlag", id, activity, this);
        }
    }

    public void findStatisticNewFlag() {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            // Its tag is the same string ContactsFragment.findDataCallBack checks before it reads
            // the count.
            model.findStatisticNewFlag("findStatisticNewFlag", activity, this);
        }
    }

    public void pointMatch(UserCallInfo userCallInfo) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            model.pointMatch("pointMatch", userCallInfo, activity, this);
        }
    }
}
