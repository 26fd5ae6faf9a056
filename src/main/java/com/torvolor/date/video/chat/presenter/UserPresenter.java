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

    private UserModel userModel=new UserModel();

    /**
     * 更新用户基础信息接口
     */
    public void updateBasic(String basicInfo, final boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.updateBasic("updateBasic", basicInfo, act, showCategory, this);
        }
    }


    /**
     * The profile is sent as a Gson JSON string, so a null info is sent as the text "null".
     */
    public void updateDetailsInfo(ProfileDetailInfo info, final boolean showCategory) {
        if (viewReference.get() != null) {
            Gson gson = new Gson();
            String json = gson.toJson(info);
            Activity act = viewReference.get().getMyActivity();
            userModel.updateDetailsInfo("updateDetailsInfo", json, act, showCategory, this);
        }
    }

    public void updateIntroduction(String basicInfo, final boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.updateIntroduction("updateIntroduction", basicInfo, act, showCategory, this);
        }
    }

    /**
     * This overloads the String version above, so a bare null argument would not compile because
     * both overloads match.
     */
    public void updateBasic(BaseInfo info, boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.updateBasic("updateBasic", info, act, showCategory, this);
        }
    }

    public void findUserDetail(String userId, final boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.findUserDetail("findUserDetail", userId, act, showCategory, this);
        }
    }

    public void blockUser(String friendUserId, boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            // Argument order differs here: showCategory comes before the activity, as in
            // reportUser and submitVideo.
            userModel.blockUser("blockUser", friendUserId, showCategory, act, this);
        }
    }

    public void reportUser(String userId, String reason, boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.reportUser("reportUser", userId, reason, showCategory, act, this);
        }
    }

    public void findNearUser(String params, final boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            // The activity comes before params here, unlike most other methods in this class.
            userModel.findNearUser("findNearUser", act, params, showCategory, this);
        }
    }

    public void findNearUserV2(String params, final boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.findNearUserV2("findNearUserV2", act, params, showCategory, this);
        }
    }

    public void startVideoCall(String friendUserId, String channelId, final boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.startVideoCall("startVideoCall", act, friendUserId, channelId, showCategory, this);
        }
    }

    public void updateAlbums(String url, boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.updateAlbums("updateAlbums", url, act, showCategory, this);
        }
    }

    public void submitVideo(List<UploadVideo> uploadVideos, boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.submitVideo("submitVideo", uploadVideos, showCategory, act, this);
        }
    }

    public void updateDetailsInfos(List<ProfileDetailInfo> infos, boolean showCategory) {
        if (viewReference.get() != null) {
            Gson gson = new Gson();
            // The whole list goes out as one JSON array, so an empty list is sent as "[]".
            String json = gson.toJson(infos);
            Activity act = viewReference.get().getMyActivity();
            userModel.updateDetailsInfos("updateDetailsInfos", json, act, showCategory, this);
        }
    }

    public void pointMatch(UserCallInfo userCallInfo) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            // This request passes no showCategory flag.
            userModel.pointMatch("pointMatch", userCallInfo, act, this);
        }
    }

    public void findWholeUser(boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.findWholeUser("findWholeUser", act, showCategory, this);
        }
    }

    public void findMatchPreview(boolean showCategory) {
        if (viewReference.get() != null) {
            Activity act = viewReference.get().getMyActivity();
            userModel.findMatchPreview("findMatchPreview", act, showCategory, this);
        }
    }
}
