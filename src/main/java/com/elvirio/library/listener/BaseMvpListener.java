/*
 * Base for click listeners that also serve as the view of an MVP presenter, combining double-click
 * filtering with a presenter attached during construction.
 */
package com.elvirio.library.listener;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;

public abstract class BaseMvpListener<V extends IBaseView, T extends BasePresenter<V>>
        extends NoDoubleClickListener {

    protected FragmentActivity mActivity;
    /**
     * Java runs this initializer before the constructor body, so createPresenter must not rely on
     * mActivity or on fields a subclass sets in its own constructor.
     */
    protected        T    mPresenter = createPresenter();

    public BaseMvpListener(FragmentActivity activity) {
        this.mActivity = activity;
        // The unchecked cast requires the concrete subclass to implement V.
        mPresenter.attach((V) this);
    }

    public FragmentActivity getMyActivity(){
        return mActivity;
    }


    public abstract T createPresenter();

}
