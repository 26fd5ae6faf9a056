/*
 * Base dialog fragment for MVP screens. The host activity is captured in onAttach, and the
 * presenter from createPresenter is built and attached in onCreate. Because onAttach runs before
 * onCreate, mActivity is already set when the presenter exists.
 */
package com.elvirio.library.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;

public abstract class BaseMvpDialog<V extends IBaseView, T extends BasePresenter<V>> extends DialogFragment {
    protected FragmentActivity mActivity;
    protected T mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // The cast assumes the subclass implements V. The presenter is attached to this dialog as
        // its view.
        mPresenter.attach((V) this);
    }

    public FragmentActivity getMyActivity() {
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws a ClassCastException.
        initActivity((FragmentActivity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initActivity((FragmentActivity) activity);
    }

    protected void initActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    public abstract T createPresenter();
}
