package com.elvirio.library.mvp.presenter;

import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.model.ResultCallBack;
import com.elvirio.library.mvp.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly, so a closed screen is not kept alive by a pending request. Model replies
 * come in through findDataCallBack and are passed on to the view while it is still there.
 */
public class BasePresenter<V extends IBaseView> implements ResultCallBack {

    /**
     * Empty until attach, so wef.get() is null rather than wef itself.
     */
    protected WeakReference<V> wef = new WeakReference<>(null);

    public void attach(V view) {
        wef = new WeakReference<>(view);
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // A reply that arrives after the view is gone is dropped.
        if (wef.get() != null) {
            wef.get().findDataCallBack(result, data);
        }
    }
}
