/*
 * Wraps user-related server calls: profile edits, user lookups, blocking and reporting, matching,
 * video calls, and album and video uploads. Every method follows the same sequence: build a
 * RequestManager whose callback forwards the Result to the caller's ResultCallBack with an extra
 * echo value, optionally show its dialog, build a JSON body, and post it asynchronously to a path
 * resolved by Tools.getCompleteUrl. The echo value is the sent data for the profile and album edit
 * calls, the UserCallInfo for pointMatch, and null for the rest.
 */
package com.torvolor.date.video.chat.model;

import android.app.Activity;

import com.elvirio.library.entity.BaseInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.UserCallInfo;
import com.elvirio.library.mvp.model.ResultCallBack;
import com.elvirio.library.network.RequestManager;
import com.elvirio.library.utils.Tools;
import com.elvirio.sign.entity.UploadVideo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserModel {
    /**
     * Sends only the nickname, as {"nickName": value}, to the same endpoint as the BaseInfo
     * overload below; the callback echoes the raw nickname rather than the JSON.
     */
    public void updateBasic(String TAG, final String nickName, Activity activity, boolean showDialog,
                            final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, nickName);
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        String param = new Gson().toJson(params);
        // The dialog is requested before postAsync so it is up before the request starts; with a
        // false flag the request is sent without it.
        if (showDialog)
            requestManager.showDialog();
        requestManager.postAsync(Tools.getCompleteUrl("api/person/center/set/base_info"), param);
    }

    /**
     * param must already be a JSON string; it is posted unchanged and echoed back to the callback.
     */
    public void updateDetailsInfo(String TAG, final String param, Activity activity, boolean showDialog,
                                  final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, param);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        requestManager.postAsync(Tools.getCompleteUrl("api/person/center/set/person_detail"), param);
    }

    /**
     * Same contract as updateDetailsInfo: caller-built JSON is posted as-is and echoed, and only
     * the endpoint differs.
     */
    public void updateIntroduction(String TAG, final String param, Activity activity, boolean showDialog,
                                   final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, param);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        requestManager.postAsync(Tools.getCompleteUrl("api/person/center/introduction/update"), param);
    }

    public void updateBasic(String TAG, final BaseInfo userInfo, Activity activity, boolean showDialog,
                            final ResultCallBack resultCallBack) {
        // Serialized once up front so the exact JSON sent is also what the callback receives as
        // its echo value.
        final String param = new Gson().toJson(userInfo);
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, param);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        requestManager.postAsync(Tools.getCompleteUrl("api/person/center/set/base_info"), param);
    }

    /**
     * The callback receives null as its echo, so the caller must read the user card from the
     * Result itself.
     */
    public void findUserDetail(String TAG, String userId, Activity activity, boolean showDialog,
                               final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        // The path ends in a slash, and the user id travels in the body under the key "param", so
        // userId 42 posts {"param":"42"}.
        String url = Tools.getCompleteUrl("api/user/search/single/user_card/");
        Map<String, String> map = new HashMap<>();
        map.put("param", userId);
        String param = new Gson().toJson(map);
        requestManager.postAsync(url, param);
    }

    /**
     * The argument order here puts showDialog before activity, as in reportUser and submitVideo,
     * unlike most other methods in this class.
     */
    public void blockUser(String TAG, String userId, final boolean showDialog, Activity activity,
                          final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        String param = new Gson().toJson(map);
        requestManager.postAsync(Tools.getCompleteUrl("api/setting/lock"), param);
    }

    /**
     * Posts the target id under "userId" and the report text under "violation"; the callback gets
     * null as its echo.
     */
    public void reportUser(String TAG, String userId, String content, boolean showDialog, Activity activity
            , final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("violation", content);
        String param = new Gson().toJson(map);
        requestManager.postAsync(Tools.getCompleteUrl("api/setting/report"), param);
    }

    /**
     * The param argument is sent as the "gender" field of the match request, not as a user id.
     */
    public void findNearUser(String TAG, Activity activity, String param, boolean showDialog,
                             final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        String url = Tools.getCompleteUrl("api/user/search/online_match");
        Map<String, String> map = new HashMap<>();
        map.put("gender", param);
        String json = new Gson().toJson(map);
        requestManager.postAsync(url, json);
    }

    /**
     * Identical to findNearUser except for the v2 endpoint path.
     */
    public void findNearUserV2(String TAG, Activity activity, String param, boolean showDialog,
                               final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        String url = Tools.getCompleteUrl("api/user/search/online_match/v2");
        Map<String, String> map = new HashMap<>();
        map.put("gender", param);
        String json = new Gson().toJson(map);
        requestManager.postAsync(url, json);
    }

    /**
     * Both the room id and the user id go in the body; the callback gets null as its echo.
     */
    public void startVideoCall(String TAG, Activity activity, String roomId, String userId, boolean showDialog,
                               final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        String url = Tools.getCompleteUrl("api/user/search/match_result");
        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("userId", userId);
        String json = new Gson().toJson(map);
        requestManager.postAsync(url, json);
    }

    /**
     * param is caller-built JSON for the album batch and is echoed back unchanged.
     */
    public void updateAlbums(String TAG, final String param, Activity activity, boolean showDialog,
                             final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, param);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        requestManager.postAsync(Tools.getCompleteUrl("api/album/batch/up_set"), param);
    }

    public void submitVideo(String TAG, List<UploadVideo> list, boolean showDialog, Activity activity,
                            final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        // The list serializes to a JSON array, one element per UploadVideo.
        String param = new Gson().toJson(list);
        requestManager.postAsync(Tools.getCompleteUrl("api/video/batch/up_set"), param);
    }

    /**
     * Batch counterpart of updateDetailsInfo with its own endpoint; param is posted and echoed
     * exactly as given.
     */
    public void updateDetailsInfos(String TAG, final String param, Activity activity, boolean showDialog,
                                   final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, param);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        requestManager.postAsync(Tools.getCompleteUrl("api/person/center/batch/set/person_detail"), param);
    }

    /**
     * Unlike the other methods this one has no dialog flag and always shows the dialog, and it
     * echoes the whole UserCallInfo so the caller can act on that user once the reply arrives.
     */
    public void pointMatch(String TAG, final UserCallInfo userCallInfo, final Activity activity,
                           final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, userCallInfo);
            }
        });
        requestManager.showDialog();
        String url = Tools.getCompleteUrl("api/user/search/point_match");
        Map<String, String> map = new HashMap<>();
        // userCallInfo is dereferenced here, so a null argument throws before any request is sent.
        map.put("userId", userCallInfo.getUserId());
        String param = new Gson().toJson(map);
        requestManager.postAsync(url, param);
    }

    public void findWholeUser(String TAG, Activity activity, boolean showDialog,
                              final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        // An empty HashMap serializes to {}, so this request sends an empty JSON object as its
        // body.
        String url = Tools.getCompleteUrl("api/person/center/whole_user_info");
        Map<String, String> map = new HashMap<>();
        String param = new Gson().toJson(map);
        requestManager.postAsync(url, param);
    }

    /**
     * Like findWholeUser, this posts an empty JSON object and forwards the reply with a null echo.
     */
    public void findMatchPreview(String TAG, final Activity activity, boolean showDialog,
                                 final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog)
            requestManager.showDialog();
        String url = Tools.getCompleteUrl("api/user/search/find_match_preview");
        Map<String, String> map = new HashMap<>();
        String param = new Gson().toJson(map);
        requestManager.postAsync(url, param);
    }
}
