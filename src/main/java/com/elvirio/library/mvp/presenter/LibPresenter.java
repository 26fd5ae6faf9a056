package com.elvirio.library.mvp.presenter;

import android.app.Activity;

import com.elvirio.library.mvp.model.LibModel;
import com.elvirio.library.mvp.view.IBaseView;

public class LibPresenter extends BasePresenter<IBaseView> {

    private LibModel model = new LibModel();

    public void useBoost(boolean loading) {
        // When wef.get() is null, nothing is sent and no callback fires.
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.useBoost("useBoost", loading,activity, this);
        }
    }

}
