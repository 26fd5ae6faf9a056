/*
 * Connects a view to MessageModel. Each method checks that viewReference still yields a view,
 * takes that view's Activity, and calls the model method of the same name. It passes that name as
 * the request tag and itself as the ResultCallBack. Because MessagePresenter passes itself where a
 * ResultCallBack is required, the inherited BasePresenter type must provide it, so every result
 * arrives through that inherited callback.
 */
package com.elvirio.message.presenter;

import android.app.Activity;
import android.location.Location;

import com.elvirio.library.entity.UserCallInfo;
import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.message.model.MessageModel;

public class MessagePresenter extends BasePresenter<IBaseView> {
    /**
     * Created once in the constructor and reused by every call; the model keeps no state between
     * requests.
     */
    private MessageModel model;

    public MessagePresenter() {
        model = new MessageModel();
    }

    public void findRongUser(String rongId) {
        // When viewReference.get() returns null the call is dropped: no request is sent and no callback
        // fires.
        if (viewReference.get() != null) {
            Activity activity = this.viewReference.get().getMyActivity();
            model.findRongUser("findRongUser", rongId, activity, this);
        }
    }

    /**
     * showDialog is forwarded unchanged, so the caller decides whether a loading dialog covers the
     * request.
     */
    public void chatFlagUpdate(boolean chatFlag, String userId, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity activity = this.viewReference.get().getMyActivity();
            model.chatFlagUpdate("chatFlagUpdate", chatFlag, userId, showDialog, activity, this);
        }
    }

    public void newMatchesLists() {
        if (viewReference.get() != null) {
            Activity activity = this.viewReference.get().getMyActivity();
            model.newMatchesLists("newMatchesLists", activity, this);
        }
    }

    public void deleteUserMatch(String userId, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity activity = this.viewReference.get().getMyActivity();
            model.deleteUserMatch("deleteUserMatch", userId, showDialog, activity, this);
        }
    }

    /**
     * bodyJson must already be JSON; the presenter passes it through untouched and the model
     * echoes it back with the result.
     */
    public void readNewMatch(String bodyJson) {
        if (viewReference.get() != null) {
            Activity activity = this.viewReference.get().getMyActivity();
            model.readNewMatch("readNewMatch", bodyJson, activity, this);
        }

    }


    public void nearByStatusBar(boolean showDialog) {
        if (viewReference.get() != null) {
            Activity activity = this.viewReference.get().getMyActivity();
            model.nearByStatusBar("nearByStatusBar", activity, showDialog, this);
        }
    }


    /**
     * location may be null; the model then sends the request without coordinates.
     */
    public void findNearUser(Location location, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity activity = this.viewReference.get().getMyActivity();
            model.findNearUser("findNearUser", location, activity, showDialog, this);
        }
    }

    /**
     * deviceType and appNames may be null or empty; the model then leaves them out of the body.
     */
    public void automaticResponse(String message, String userId, String deviceType, String appNames) {
        if (viewReference.get() != null) {
            Activity activity = this.viewReference.get().getMyActivity();
            model.automaticResponse("automaticResponse", message, userId, deviceType, appNames, activity, this);
        }
    }


    /**
     * userCallInfo must be non-null, because the model reads its user id and always shows a
     * loading dialog for this call.
     */
    public void pointMatch(UserCallInfo userCallInfo) {
        if (viewReference.get() != null) {
            Activity activity = this.viewReference.get().getMyActivity();
            model.pointMatch("pointMatch", userCallInfo, activity, this);
        }
    }

}
