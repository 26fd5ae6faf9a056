package com.elvirio.library.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;

/**
 * Subclasses must also implement V; the unchecked cast at attach depends on it.
 */
public abstract class BaseMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends NormalBaseFragment {

    protected T mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has set mActivity, and initViews, which may already use the presenter, comes
        // later in onActivityCreated.
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
    }

    public FragmentActivity getMyActivity() {
        return mActivity;
    }

    public abstract T createPresenter();
}
