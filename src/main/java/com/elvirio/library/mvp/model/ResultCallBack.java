package com.elvirio.library.mvp.model;

import com.elvirio.library.entity.Result;

/**
 * Where a model hands a finished request back, together with what it passes through (may be null).
 */
public interface ResultCallBack {

    void findDataCallBack(Result result, Object data);
}
