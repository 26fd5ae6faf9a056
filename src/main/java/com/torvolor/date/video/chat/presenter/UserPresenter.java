/*
 * Turns user-profile, matching, blocking, reporting, album, video and call requests from the view
 * layer into UserModel calls. Each method takes the activity from the view currently held in
 * viewReference and hands it to the model, along with the request arguments and the presenter
 * itself as the last argument. updateDetailsInfo and updateDetailsInfos turn their
 * ProfileDetailInfo input into a JSON string with Gson before forwarding. updateIntroduction
 * expects its caller to pass JSON already. The position of the activity among the arguments
 * differs between model methods, so each call must match its UserModel signature.
 */
package com.torvolor.date.video.chat.presenter;

import android.app.Activity;

import com.elvirio.library.entity.BaseInfo;
import com.elvirio.library.entity.UserCallInfo;
import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.sign.entity.UploadVideo;
import com.google.gson.Gson;
import com.torvolor.date.video.chat.entity.ProfileDetailInfo;
import com.torvolor.date.video.chat.model.UserModel;

import java.util.List;

/**
 * Every method forwards to UserModel only while viewReference yields a view, and otherwise drops the call
 * with no callback. The first argument always repeats the method's own name.
 */
public class UserPresenter extends BasePresenter<IBaseView> {

    /**
     * One model instance per presenter, created with it and reused for every request; nothing in
     * this class replaces it.
     */
    private UserModel userModel=new UserModel();

    /**
     * 更新用户基础信息接口
     */
    public void updateBasic(String nickName, final boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.updateBasic("updateBasic", nickName, act, showDialog, this);
        }
    }


    /**
     * Gson runs only after the view check passes; a null info is sent as the text "null", since
     * Gson.toJson(null) returns that string.
     */
    public void updateDetailsInfo(ProfileDetailInfo info, final boolean showDialog) {
        if (viewReference.get() != null) {
            Gson gson = new Gson();
            String json = gson.toJson(info);
            Activity act = viewReference.get().getMyActivity();
            userModel.updateDetailsInfo("updateDetailsInfo", json, act, showDialog, this);
        }
    }

    public void updateIntroduction(String json, final boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.updateIntroduction("updateIntroduction", json, act, showDialog, this);
        }
    }

    /**
     * Overload of updateBasic that takes a whole BaseInfo instead of a nickname; both overloads
     * send the same "updateBasic" tag, so the tag alone does not show which one made the request.
     */
    public void updateBasic(BaseInfo info, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.updateBasic("updateBasic", info, act, showDialog, this);
        }
    }

    /**
     * userId is passed through without checks, so a null or empty id reaches the model unchanged.
     */
    public void findUserDetail(String userId, final boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.findUserDetail("findUserDetail", userId, act, showDialog, this);
        }
    }

    public void blockUser(String friendUserId, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            // Argument order differs here: showDialog comes before the activity, as in
            // reportUser and submitVideo.
            userModel.blockUser("blockUser", friendUserId, showDialog, act, this);
        }
    }

    public void reportUser(String userId, String reason, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.reportUser("reportUser", userId, reason, showDialog, act, this);
        }
    }

    /**
     * Here the activity comes before params, unlike updateBasic; findNearUserV2 below uses the
     * same order with its own tag.
     */
    public void findNearUser(String params, final boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.findNearUser("findNearUser", act, params, showDialog, this);
        }
    }

    public void findNearUserV2(String params, final boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.findNearUserV2("findNearUserV2", act, params, showDialog, this);
        }
    }

    /**
     * The activity goes first, then friendUserId and channelId in that order.
     */
    public void startVideoCall(String friendUserId, String channelId, final boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.startVideoCall("startVideoCall", act, friendUserId, channelId, showDialog, this);
        }
    }

    public void updateAlbums(String url, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.updateAlbums("updateAlbums", url, act, showDialog, this);
        }
    }

    public void submitVideo(List<UploadVideo> uploadVideos, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.submitVideo("submitVideo", uploadVideos, showDialog, act, this);
        }
    }

    /**
     * The whole list is serialized at once, so two infos become one JSON array string such as
     * [{...},{...}] and an empty list becomes "[]".
     */
    public void updateDetailsInfos(List<ProfileDetailInfo> infos, boolean showDialog) {
        if (viewReference.get() != null) {
            Gson gson = new Gson();
            String json = gson.toJson(infos);
            Activity act = viewReference.get().getMyActivity();
            userModel.updateDetailsInfos("updateDetailsInfos", json, act, showDialog, this);
        }
    }

    public void pointMatch(UserCallInfo userCallInfo) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            // This request passes no showDialog flag.
            userModel.pointMatch("pointMatch", userCallInfo, act, this);
        }
    }

    /**
     * findWholeUser and findMatchPreview send no request data beyond the activity and the
     * showDialog flag.
     */
    public void findWholeUser(boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.findWholeUser("findWholeUser", act, showDialog, this);
        }
    }

    public void findMatchPreview(boolean showDialog) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.findMatchPreview("findMatchPreview", act, showDialog, this);
        }
    }
}
