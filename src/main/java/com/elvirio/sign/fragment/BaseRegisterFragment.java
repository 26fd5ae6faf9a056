/*
 * Base class for registration-step fragments hosted by RegisterActivity. initViews loads the
 * shared BasicInfo from the "basicInfo" argument. Each subclass returns that object, gives a
 * message that is null when the step is complete, and says whether the step needs a network check.
 * startNetworkCheck does nothing unless a subclass overrides it.
 */
package com.elvirio.sign.fragment;

import android.os.Bundle;
import android.view.View;

import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.fragment.BaseMvpFragment;
import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.sign.activity.RegisterActivity;

public abstract class BaseRegisterFragment<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpFragment<V, T> {

    protected BasicInfo basicInfo;


    public abstract BasicInfo getBasicInfo();

    public abstract String getMessage();

    public abstract boolean isNetworkCheck();

    public void startNetworkCheck() {
    }

    public RegisterActivity getRegisterActivity() {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        return (RegisterActivity) mActivity;
    }


    @Override
    protected void initViews(View v) {
        Bundle bundle = super.getArguments();
        // The "basicInfo" argument must be set before the fragment's views are built. If
        // getArguments returns null, this line throws, and subclasses read basicInfo right after
        // super.initViews.
        basicInfo = bundle.getParcelable("basicInfo");
    }
}
