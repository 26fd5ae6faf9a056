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
     * Empty until attach, so viewReference.get() is null rather than viewReference itself.
     */
    protected WeakReference<V> viewReference = new WeakReference<>(null);

    public void attach(V view) {
        viewReference = new WeakReference<>(view);
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // A reply that arrives after the view is gone is dropped.
        if (viewReference.get() != null) {
            viewReference.get().findDataCallBack(result, data);
        }
    }
}
