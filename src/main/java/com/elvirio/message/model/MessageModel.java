/*
 * Builds and sends the message module's server requests, with no state kept between calls. Each
 * public method creates a RequestManager bound to the caller's tag and Activity, may ask it to
 * show a loading dialog, and turns a parameter map or object into JSON with Gson. It then posts
 * that JSON to an endpoint built by Tools.getCompleteUrl. The RequestManager callback forwards the
 * Result to the caller's ResultCallBack with an extra value: null, the request body, the request's
 * UserCallInfo or a status string, depending on the method.
 */
package com.elvirio.message.model;

import android.app.Activity;
import android.location.Location;

import androidx.annotation.NonNull;

import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.UserCallInfo;
import com.elvirio.library.mvp.model.ResultCallBack;
import com.elvirio.library.network.RequestManager;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MessageModel {
    public MessageModel() {
    }

    /**
     * 融云渠道
     */
    public void findRongUser(String tag, String rongId, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // No extra value is needed here, so the caller receives null as the second
                // argument.
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl("api/rongyun/find");
        Map<Object, Object> param = new HashMap<>();
        // The Rong id travels under the generic key param, so the body has the form {"param":
        // rongId}.
        param.put("param", rongId);
        requestManager.postAsync(url, new Gson().toJson(param));
    }

    /**
     * 主动更新聊天状态
     */
    public void chatFlagUpdate(String tag, boolean chatFlag, String userId, boolean showDialog, final Activity activity, final ResultCallBack resultCallBack) {
        // Declared final so the anonymous callback can capture it. The same object is serialised
        // as the request body and, through toString, returned as the callback's extra value.
        final ChatFlagParam chatFlagParam = new ChatFlagParam(userId, chatFlag);
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, chatFlagParam.toString());
            }
        });
        // The loading dialog appears only when showDialog is true.
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/contacts/record/start_chat");
        requestManager.postAsync(url, new Gson().toJson(chatFlagParam));
    }


    /**
     * 获取最新的匹配信息
     */
    public void newMatchesLists(String tag, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl("api/contacts/list_new_match");
        Map<Object, Object> param = new HashMap<>();
        // An empty map serialises to {}, so this request sends no parameters.
        requestManager.postAsync(url, new Gson().toJson(param));
    }

    /**
     * Posts {"userId": userId} to the delete-match endpoint. The callback's extra value is null,
     * so the deleted id is not echoed back to the caller.
     */
    public void deleteUserMatch(String tag, String userId, boolean showDialog, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/contacts/del_match");
        Map<Object, Object> param = new HashMap<>();
        param.put("userId", userId);
        requestManager.postAsync(url, new Gson().toJson(param));
    }

    /**
     * bodyJson must already be JSON text. It skips the Gson step, is posted unchanged, and is
     * returned as the callback's extra value so the receiver can pair the result with the body it
     * sent.
     */
    public void readNewMatch(String tag, final String bodyJson, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, bodyJson);
            }
        });
        String url = Tools.getCompleteUrl("api/contacts/batch/read_new_match");
        requestManager.postAsync(url, bodyJson);
    }


    public void nearByStatusBar(String tag, final Activity activity, boolean showDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/user/search/find/find/nearby/status/bar");
        Map<Object, Object> param = new HashMap<>();
        // As in newMatchesLists, the body is just {}.
        requestManager.postAsync(url, new Gson().toJson(param));
    }

    public void findNearUser(String tag, Location location, final Activity activity, boolean showDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/user/search/find/near_user");
        Map<Object, Object> param = new HashMap<>();
        // With a null location both coordinates are left out and the body is {}. Otherwise they go
        // as numbers, for example latitude 48.1 and longitude 11.5 become
        // {"latitude":48.1,"longitude":11.5}, with key order following the HashMap.
        if (location != null) {
            param.put("latitude", location.getLatitude());
            param.put("longitude", location.getLongitude());
        }
        requestManager.postAsync(url, new Gson().toJson(param));
    }

    public void automaticResponse(String tag, String message, String userId, String deviceType, String appNames, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl("api/message/record");
        Map<Object, Object> param = new HashMap<>();
        param.put("message", message);
        // The target user is sent under the key receiver, not userId.
        param.put("receiver", userId);
        // Null or empty deviceType and appNames are omitted rather than sent empty. A present
        // deviceType is sent under the key deviceId.
        if (!StringUtils.isEmpty(deviceType)) {
            param.put("deviceId", deviceType);
        }
        if (!StringUtils.isEmpty(appNames)) {
            param.put("appNames", appNames);
        }
        requestManager.postAsync(url, new Gson().toJson(param));
    }

    //点心
    public void pointMatch(String tag, UserCallInfo userCallInfo, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, userCallInfo);
            }
        });
        // Unlike the other dialog-capable methods, this one has no showDialog flag and always
        // shows the dialog.
        requestManager.showDialog();
        String url = Tools.getCompleteUrl("api/user/search/point_match");
        Map<Object, Object> param = new HashMap<>();
        // userCallInfo must be non-null, because its user id is read here and the same object is
        // handed back as the callback's extra value.
        param.put("userId", userCallInfo.getUserId());
        requestManager.postAsync(url, new Gson().toJson(param));
    }


    /**
     * Only Gson reads these fields; their names become the JSON keys userId and chatFlag, so
     * renaming them changes the request body.
     */
    private class ChatFlagParam {
        private String userId;
        private boolean chatFlag;


        public ChatFlagParam(String userId, boolean chatFlag) {
            this.userId = userId;
            this.chatFlag = chatFlag;
        }

        @NonNull
        @Override
        public String toString() {
            // For userId 42 and chatFlag true this yields 聊天状态更新成功.42---true, the text passed to
            // the caller along with the Result.
            return "聊天状态更新成功." + userId + "---" + chatFlag;
        }
    }
}
