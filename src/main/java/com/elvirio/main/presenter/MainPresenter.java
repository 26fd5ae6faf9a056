/*
 * Every method here follows one pattern: read the attached view, take its activity, and hand the
 * request to the one MainModel with this presenter as the callback. Replies therefore come back
 * through the presenter rather than straight to the view. The presenter keeps no state apart from
 * the model, so calls can come in any order and any number of times.
 */
package com.elvirio.main.presenter;

import android.app.Activity;

import com.elvirio.library.entity.ObjectUserInfo;
import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.main.model.MainModel;

/**
 * Thin layer over MainModel. The tag of each request is the method name, which the views compare
 * in findDataCallBack. With no view attached no request is sent.
 */
public class MainPresenter extends BasePresenter<IBaseView> {

    /**
     * Built once in the constructor, and every request below goes through this same instance.
     */
    private MainModel model;

    public MainPresenter() {
        model = new MainModel();
    }

    public void uploadFcmToken(String fcmToken) {
        // viewReference.get() is read twice, once here and once on the next line, and only this
        // first read is null-checked.
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            model.uploadFcmToken("uploadFcmToken", fcmToken, activity, this);
        }
    }

    public void findRongUser(String rongId) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            model.findRongUser("findRongUser", rongId, activity, this);
        }
    }

    public void submitFeedback(String content, String url, boolean isShowDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            // The model's parameters come in a different order from this method's: activity goes
            // before isShowDialog. Check each model signature when editing these calls, since
            // several of them put the same arguments in other orders.
            model.submitFeedback("submitFeedback", content, url, activity, isShowDialog, this);
        }
    }

    public void getBlockedMembers(int pageIndex, int pageSize) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            // Here activity goes before the paging values. pageIndex and pageSize pass through
            // unchecked, so any range rules belong to the model or the server.
            model.getBlockedMembers("getBlockedMembers", activity, pageIndex, pageSize, this);
        }
    }

    /**
     * The image path comes back as the callback's data.
     */
    public void baiDuFaceAuth(String userAvatar, boolean isShowDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            model.baiDuFaceAuth("baiDuFaceAuth", userAvatar, isShowDialog, activity, this);
        }
    }

    /**
     * The image path comes back as the callback's data.
     */
    public void startBaiDuIdentification(String picBase64, String userAvatar, String accessToken, boolean isShowDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            // isShowDialog is last in this method's signature but second in the model call, ahead
            // of the picture and the token.
            model.startBaiDuIdentification("startBaiDuIdentification", isShowDialog, picBase64, userAvatar, accessToken, activity, this);
        }
    }

    /**
     * The avatar url comes back as the callback's data.
     */
    public void updateUserAvatar(String userAvatar) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            model.updateUserAvatar("updateUserAvatar", userAvatar, activity, this);
        }
    }

    public void updateFaceFlag(boolean faceFlag, boolean isShowDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            // faceFlag is sent as given, so both setting and clearing the flag go through this one
            // call.
            model.updateFaceFlag("updateFaceFlag", faceFlag, isShowDialog, activity, this);
        }
    }

    public void disableAccount(String password) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            model.disableAccount("disableAccount", password, activity, this);
        }
    }

    public void findWholeUser(boolean isShowDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            // The only argument besides activity is isShowDialog. The whole user record comes back
            // through the same callback tag.
            model.findWholeUser("findWholeUser", activity, isShowDialog, this);
        }
    }

    /**
     * The unblocked user comes back as the callback's data.
     */
    public void unBlockUser(ObjectUserInfo userInfo, boolean isShowDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            model.unBlockUser("unBlockUser", userInfo, isShowDialog, activity, this);
        }
    }

    public void sayHi(String userId, boolean isShowDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            model.sayHi("sayHi", userId, isShowDialog, activity, this);
        }
    }

    public void checkVersion() {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            // Takes no argument beyond the activity, so the reply is decided only by the server.
            model.checkVersion("checkVersion", activity, this);
        }
    }
}
