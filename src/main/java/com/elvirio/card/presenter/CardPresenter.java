/*
 * Connects an attached view to CardModel: each call takes the Activity from the view reference and
 * passes the presenter itself as the callback, so results return through BasePresenter.
 */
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
        // When viewReference holds no view, no request is sent and the presenter's callback never fires.
        if(viewReference.get() != null){
            Activity activity = viewReference.get().getMyActivity();
            model.findUserDetail("findUserDetail",detailsUserId,activity,showLoading,this);
        }
    }

    public void recommendCards(){
        if(viewReference.get() != null){
            Activity activity = viewReference.get().getMyActivity();
            // Recommendations are fetched without a loading dialog, and each request tag equals
            // its method's name.
            model.recommendCards("recommendCards",false,activity,this);
        }
    }
}
