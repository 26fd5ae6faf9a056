/*
 * Creates the presenter and attaches this activity as its view before the video permission base's
 * onCreate, so mPresenter is ready when onMyCreate and the init methods run. The unchecked cast to
 * V requires the subclass to implement V.
 */
package com.elvirio.library.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;

public abstract class BaseVideoPermissionMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseVideoPermissionActivity{

    protected T mPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        mPresenter.attach((V)this);
        super.onCreate(savedInstanceState);
    }
    public FragmentActivity getMyActivity(){
        return mActivity;
    }
    /**
     * Called before super.onCreate, so mActivity and mContext are still null inside it.
     */
    public abstract T createPresenter();
}
