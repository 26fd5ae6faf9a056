package com.elvirio.library.mvp.presenter;

import android.app.Activity;

import com.elvirio.library.mvp.model.LibModel;
import com.elvirio.library.mvp.view.IBaseView;

public class LibPresenter extends BasePresenter<IBaseView> {

    private LibModel model = new LibModel();

    public void useBoost(boolean loading) {
        // When viewReference.get() is null, nothing is sent and no callback fires.
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            model.useBoost("useBoost", loading,activity, this);
        }
    }

}
