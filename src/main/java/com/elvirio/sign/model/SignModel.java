/*
 * Builds and posts the JSON requests behind sign-in, registration, email codes, nickname checks,
 * basic-info lookup and video submission. Every method follows one pattern: create a
 * RequestManager bound to the caller's tag and Activity, optionally show its dialog, serialize a
 * body with Gson, then call postAsync. Each response arrives through RequestManager.ResultCallback
 * and is forwarded to the caller's ResultCallBack together with an extra value chosen per method.
 * That lets the presenter tell requests apart by tag and keep context such as the email or user
 * id.
 */
package com.elvirio.sign.model;

import android.app.Activity;

import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.model.ResultCallBack;
import com.elvirio.library.network.RequestManager;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.sign.entity.FireBaseInfo;
import com.elvirio.sign.entity.UploadVideo;
import com.google.gson.Gson;

import io.rong.imlib.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields; each call creates its own RequestManager and Gson, so calls do not depend on
 * one another and may overlap.
 */
public class SignModel {

    /**
     * The token is not put into the request; it only rides along as the callback's second
     * argument, and the body is always the empty JSON object {}.
     */
    public void findUserBasicInfo(final String tag, final String token, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, token);
            }
        });
        String url = Tools.getCompleteUrl("api/person/center/base_info");
        Map<String, Object> params = new HashMap<>();
        String jsonStr = new Gson().toJson(params);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * Sends the identity as given and the credential passed through MD5.encrypt, so callers hand
     * in the raw password. Gson leaves out null map values by default, so a null identity produces
     * a body without that key.
     */
    public void login(final String tag, final String identity, final String credential, final Activity activity,
                      final boolean showDia, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        // The dialog is requested before postAsync so it is up while the request runs; with
        // showDia false the request goes out without it.
        if (showDia) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/auth/login");
        Map<String, Object> params = new HashMap<>();
        params.put("identity", identity);
        params.put("credential", MD5.encrypt(credential));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        requestManager.postAsync(url, jsonStr);
    }

    public void register(final String tag, final BasicInfo basicInfo,
                         final Activity activity, final boolean showDia, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if (showDia) {
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/auth/register");
        // Only a non-empty credential is hashed. The hashed value is written back into the
        // caller's BasicInfo, so the same object passed in twice is hashed twice.
        if (!StringUtils.isEmpty(basicInfo.getCredential())) {
            //对密码进行MD5处理
            basicInfo.setCredential(MD5.encrypt(basicInfo.getCredential()));
        }
        Gson gson = new Gson();
        // The whole BasicInfo is serialized, so every non-null field it holds goes into the body.
        String jsonStr = gson.toJson(basicInfo);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * The email goes out as subject and is also handed back to the callback, letting the caller
     * recover the address when the result arrives.
     */
    public void sendVerificationCode(final String tag, final String email, final boolean showDia, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, email);
            }
        });

        if (showDia) {
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/setting/code-send-validate");
        Map<String, Object> params = new HashMap<>();
        // codeType and sendType are fixed string values; this method offers no way to request
        // other values.
        params.put("codeType", "1");
        params.put("sendType", "1");
        params.put("subject", email);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * Only the access token is sent, under the key param; userId is not in the body and is just
     * echoed to the callback.
     */
    public void fbLogin(final String tag, final String userId, final String accessToken, final boolean showDia, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, userId);
            }
        });

        if (showDia) {
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/auth/face_login");
        Map<String, Object> params = new HashMap<>();
        params.put("param", accessToken);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        requestManager.postAsync(url, jsonStr);
    }

    public void emailLogin(final String tag, final String email, final String code, final Activity activity, final boolean showDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl("http://backend.example/app/user/emailLogin");
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        // Here the dialog is shown after the body is built, but still before postAsync, so the
        // order relative to the request is the same as elsewhere.
        if (showDialog) {
            requestManager.showDialog();
        }
        requestManager.postAsync(url, jsonStr);
    }

    //校验昵称是否可用
    public void checkName(final String tag, final String name, final Activity activity, final boolean showDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/auth/validate/nick_name");
        Map<String, Object> params = new HashMap<>();
        // The nickname goes under the generic key param, the same key fbLogin uses for its access
        // token.
        params.put("param", name);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * Posts to the same endpoint as login, but with identityType and code instead of a credential.
     * Both are converted with String.valueOf so they go out as JSON strings, e.g. identityType 3
     * becomes "3". The FireBaseInfo object itself is handed back to the callback.
     */
    public void frLogin(final String tag, final FireBaseInfo fireBaseInfo, final boolean showDialog, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, fireBaseInfo);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/auth/login");
        Map<String, Object> params = new HashMap<>();
        params.put("identity", fireBaseInfo.getIdToken());
        params.put("code", String.valueOf(fireBaseInfo.getCode()));
        params.put("identityType", String.valueOf(fireBaseInfo.getIdentityType()));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * Overload for callers holding only a type and a token: identityType is always sent, while
     * identity is added only when the token is non-empty. A null or empty token with type 2
     * therefore yields {"identityType":"2"}; the callback extra is null.
     */
    public void frLogin(final String tag, final int identityType, final String identityToken, final boolean showDialog, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/auth/login");
        Map<String, Object> params = new HashMap<>();
        params.put("identityType", String.valueOf(identityType));
        if (!StringUtils.isEmpty(identityToken)) {
            params.put("identity", identityToken);
        }
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        requestManager.postAsync(url, jsonStr);
    }

    public void submitVideo(final String tag, final String videoUrl, final boolean showDialog, final Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        // The body is a JSON array holding one UploadVideo built from videoUrl, so the endpoint
        // receives a batch of size one.
        String url = Tools.getCompleteUrl("api/video/batch/up_set");
        UploadVideo uploadVideo = new UploadVideo(videoUrl);
        List<UploadVideo> list = new ArrayList<>();
        list.add(uploadVideo);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(list);
        requestManager.postAsync(url, jsonStr);
    }
}
