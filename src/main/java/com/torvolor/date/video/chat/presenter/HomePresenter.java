package com.torvolor.date.video.chat.presenter;

import android.app.Activity;

import com.elvirio.library.entity.BasePreferenceInfo;
import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;
import com.torvolor.date.video.chat.model.HomeModel;

public class HomePresenter extends BasePresenter<IBaseView> {

    private HomeModel model=new HomeModel();

    public void updatePreference(BasePreferenceInfo info, final boolean showDialog) {
        // When viewReference yields no view, the update is skipped without any callback; the presenter
        // passes itself as the last argument.
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            model.updatePreference("updatePreference", info, act, showDialog, this);
        }
    }
}
