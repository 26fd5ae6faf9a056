package com.elvirio.library.mvp.view;

import android.app.Activity;

import com.elvirio.library.entity.Result;

/**
 * A view that a presenter reports to. Views tell the replies apart by result.getTag(), which is the
 * name of the presenter method that sent the request.
 */
public interface IBaseView {

    /**
     * data is whatever the model passes back with the reply, and may be null.
     */
    void findDataCallBack(Result result, Object data);

    Activity getMyActivity();
}
