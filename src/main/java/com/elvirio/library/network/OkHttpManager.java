/*
 * Builds and runs OkHttp requests: GET calls with query parameters appended, and JSON POST calls
 * whose body is AES-encrypted when both the caller's flag and BuildConfig.ALLOW_ENCRYPTION are
 * true. Every request carries the header set from getGeneralHeaderParams, and each call gets a
 * fresh client with 300-second timeouts. Results leave through ResultCallback: onError covers
 * transport and encryption failures, and onResponse hands over the raw Response without checking
 * its status. The Result-returning postSync parses the body itself.
 */
package com.elvirio.library.network;

import android.os.Build;
import android.os.LocaleList;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.entity.HeaderParam;
import com.elvirio.library.entity.NormalParam;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.AesEncryptUtils;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpManager {
    /**
     * Seconds, applied to the connect, write and read timeouts of every client built here.
     */
    private int timeOut = 300;
    
    public Call getAsync(String url, final ResultCallback callback) {
        
        Call call = getCall(url);
        
        // enqueue runs asynchronously, so both callbacks fire on an OkHttp worker thread, not on
        // the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError();
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response);
            }
        });
        return call;
    }
    
    private Call getCall(String url) {
        List<NormalParam> generalNormalParams = getGeneralNormalParams(url);
        StringBuilder urlBuilder = new StringBuilder(url);
        for (NormalParam normalParam : generalNormalParams) {
            // Uses '?' for the first parameter and '&' after it, e.g. "list?page=1" plus key k and
            // value v gives "list?page=1&k=v"; values are appended without URL encoding.
            // getGeneralNormalParams returns an empty list, so nothing is appended.
            urlBuilder.append((urlBuilder.toString().contains("?") ? "&" : "?") + normalParam.getKey() + "=" + normalParam.getValue());
        }
        Request.Builder builder = new Request.Builder();
        List<HeaderParam> headerParamList = getGeneralHeaderParams();
        for (HeaderParam headerParam : headerParamList) {
            builder.addHeader(headerParam.getKey(), headerParam.getValue());
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(timeOut, TimeUnit.SECONDS).writeTimeout(timeOut, TimeUnit.SECONDS).readTimeout(timeOut, TimeUnit.SECONDS).build();
        builder.url(urlBuilder.toString());
        // header() replaces any Content-Type added earlier from the header list.
        builder.header("Content-Type", "application/json;charset=UTF-8");
        return okHttpClient.newCall(builder.build());
    }

    public void postSync(String url, String requestBody, boolean encrypt, final ResultCallback callback) {
        Call call = postJsonCall(url, requestBody, encrypt, null);
        if (call != null) {
            try {
                // execute blocks the calling thread until a response arrives or a timeout hits.
                Response response = call.execute();
                // onResponse sits inside the try, so an exception it throws also reaches the catch
                // and leads to onError.
                callback.onResponse(response);
            } catch (Exception e) {
                callback.onError();
            }
        } else {
            callback.onError();
        }
    }

    /**
     * Returns a failed Result with a null tag on a null call, a non-2xx status or any exception.
     * Decryption mirrors postJsonCall and runs only when encrypt and ALLOW_ENCRYPTION are both
     * true.
     */
    public Result postSync(String url, String requestBody, boolean encrypt) {
        try {
            Call call = postJsonCall(url, requestBody, encrypt, null);
            if (call != null) {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    // The body is read as a JSON object with code, data, message and success keys;
                    // the opt getters give 0, an empty string or false for missing keys.
                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    String data = jsonObject.optString("data");
                    if (encrypt && BuildConfig.ALLOW_ENCRYPTION) {
                        data = AesEncryptUtils.aesDecrypt(data, "AES_KEY_PLACEHOLDER");
                    }
                    String message = jsonObject.optString("message");
                    boolean success = jsonObject.optBoolean("success");
                    return new Result(null, success,code,message,data);
                }
            }
        } catch (Exception e) {
            UIHelper.log(e.getMessage());
        }
        return new Result(null, false);
    }

    public void postAsync(String url, String requestBody, boolean encrypt, final ResultCallback callback) {
        Call call = postJsonCall(url, requestBody, encrypt, null);
        if (call != null) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    callback.onResponse(response);
                }
            });
        } else {
            callback.onError();
        }
    }

    private Call postJsonCall(String url, String requestBody, boolean encrypt, List<HeaderParam> headerParams) {
        String data;
        try {
            // Encryption needs both the per-call flag and the build switch; with either one false,
            // the JSON is sent as plain text.
            if (encrypt && BuildConfig.ALLOW_ENCRYPTION) {
                data = AesEncryptUtils.aesEncrypt(requestBody, "AES_KEY_PLACEHOLDER");
            }else
                data = requestBody;
        } catch (Exception e) {
            UIHelper.log("数据加密失败:" + e.getMessage());
            // A null Call signals that encryption failed, and each caller reports a failure
            // instead of sending.
            return null;
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(this.timeOut, TimeUnit.SECONDS).writeTimeout(this.timeOut, TimeUnit.SECONDS).readTimeout(this.timeOut, TimeUnit.SECONDS).build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), data);
        Request.Builder builder = new Request.Builder();
        if (headerParams == null) {
            headerParams = getGeneralHeaderParams();
        } else {
            // A caller-supplied list is extended in place with the general headers, so the
            // caller's own entries come first.
            headerParams.addAll(getGeneralHeaderParams());
        }
        if (headerParams != null) {
            for (HeaderParam headerParam : headerParams) {
                builder.addHeader(headerParam.getKey(), headerParam.getValue());
            }
        }
        builder.header("Content-Type", "application/json;charset=UTF-8");
        return okHttpClient.newCall(builder.url(url).post(body).build());
    }

    private List<HeaderParam> getGeneralHeaderParams() {
        ArrayList<HeaderParam> headerParams = new ArrayList<>();
        String token = AppUserManager.Instance().getToken();
        headerParams.add(new HeaderParam("deviceId", "Android"));
        headerParams.add(new HeaderParam("channelType", "gp"));
        // The token header is sent only when the user manager holds a non-empty token.
        if (!StringUtils.isEmpty(token)) {
            headerParams.add(new HeaderParam("token", token));
        }
        headerParams.add(new HeaderParam("versionCode", String.valueOf(202104070)));
        // 支持多语言
        Locale locale;
        // From API 24 the first entry of the default LocaleList is used, and older versions fall
        // back to Locale.getDefault(). Only the language code is sent, e.g. "en".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        headerParams.add(new HeaderParam("locale", locale.getLanguage()));
        return headerParams;
    }

    private List<NormalParam> getGeneralNormalParams(String url) {
        return new ArrayList<>();
    }

    /**
     * onError means no usable response arrived. onResponse gets the raw Response for any HTTP
     * status, so the implementer checks isSuccessful itself.
     */
    public interface ResultCallback {
        void onError();
        void onResponse(Response response);
    }
}
