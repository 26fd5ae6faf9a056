package com.elvirio.card.presenter;

import android.app.Activity;

import com.elvirio.card.model.CardModel;
import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;

public class CardPresenter extends BasePresenter<IBaseView> {

    private CardModel model;

    public CardPresenter() {
        this.model = new CardModel();
    }

    public void findUserDetail(String detailsUserId,boolean showLoading){
        // When wef holds no view, no request is sent and the presenter's callback never fires.
        if(wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findUserDetail("findUserDetail",detailsUserId,activity,showLoading,this);
        }
    }

    public void recommendCards(){
        if(wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            // Always runs without the loading dialog.
            model.recommendCards("recommendCards",false,activity,this);
        }
    }
}
