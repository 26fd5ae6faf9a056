/*
 * Sends a request through OkHttpManager, optionally behind a non-cancelable loading dialog, and
 * turns the reply into a Result tagged with the constructor's tag. OkHttpCallback receives
 * OkHttp's worker-thread callbacks and moves to the activity's UI thread through
 * requestResult(String) or requestError. requestSuccess parses and decrypts the body, and
 * requestResult(Result) dismisses the dialog and routes the outcome.
 */
package com.elvirio.library.network;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.Result;
import com.elvirio.library.utils.AesEncryptUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.LoadingDialog;
import com.alibaba.android.arouter.launcher.ARouter;

import okhttp3.Response;

import org.json.JSONObject;

public class RequestManager {
    /**
     * Copied into every Result built here and into the log line.
     */
    private String tag;
    private LoadingDialog loadingDialog;
    private Activity activity;
    private ResultCallback callback;
    
    /**
     * @param tag      请求的TAG
     * @param activity 生命周期Activity
     * @param callback 回调函数,根据正确的URL返回的结果
     */
    public RequestManager(String tag, Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.tag = tag;
    }
    
    public class OkHttpCallback implements OkHttpManager.ResultCallback {
        
        public OkHttpCallback() {
        }
        
        @Override
        public void onError() {
            requestError();
        }
        
        @Override
        public void onResponse(Response response) {
            // Only 2xx replies are parsed; other statuses and failures reading the body become a
            // failed Result through requestError.
            if (response.isSuccessful()) {
                try {
                    requestResult(response.body().string());
                } catch (Exception e) {
                    requestError();
                }
            } else {
                requestError();
            }
        }
    }
    
    public void showDialog() {
        showDialog(false);
    }

    public void showDialog(boolean isTransparent) {
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTransparent", isTransparent);
        loadingDialog.setArguments(bundle);
        // The cast throws ClassCastException for an activity that is not a FragmentActivity.
        // commitAllowingStateLoss lets the dialog be added even after the activity's state is
        // saved.
        FragmentTransaction fragmentTransaction = ((FragmentActivity) this.activity).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(this.loadingDialog, "loadingDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }
    
    private void requestSuccess(String data) {
        Result result;
        try {
            if (TextUtils.isEmpty(data)) {
                requestResult(new Result(tag, false));
                return;
            }
            JSONObject json = new JSONObject(data);
            // A JSON object that lacks both code and data is taken as a plain payload, e.g.
            // {"name":"a"} becomes a success Result with code 200 and the whole body as its data.
            if (!json.has("code")&&!json.has("data")) {
                result = new Result(tag, true,200,data);
            }else {
                int code = json.optInt("code");
                String resultData = json.optString("data");
                String message = json.optString("message");
                boolean success = json.optBoolean("success");
                //后台逻辑，需要前端进行解密成功时
                if (BuildConfig.ALLOW_ENCRYPTION) {
                    String decryptedData = AesEncryptUtils.aesDecrypt(resultData, "AES_KEY_PLACEHOLDER");
                    result = new Result(tag, success,code,message,decryptedData);
                } else {
                    result = new Result(tag, success,code,message,resultData);
                }
            }
        } catch (Exception e) {
            requestResult(new Result(tag, false));
            return;
        } finally {
            // Runs on every path, including the early returns, and logs the raw body as received.
            UIHelper.log("tag：" + tag + "--data：" + data);
        }
        // Outside the try, so a callback's own exception is not taken for a bad body.
        requestResult(result);
    }

    public void requestError() {
        // The Result is built and dispatched on the UI thread, where the dialog and the callback's
        // view work run.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Result result = new Result(RequestManager.this.tag, false);
                requestResult(result);
            }
        });
    }

    public void requestResult(final String resultStr) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestSuccess(resultStr);
            }
        });
    }
    
    public void getAsync(String url) {
        OkHttpManager okHttpManager = new OkHttpManager();
        okHttpManager.getAsync(url, new OkHttpCallback());
    }
    
    public void postAsync(String url, String json) {
        postAsync(url, json, true);
    }
    
    public void postAsync(String url, String json, boolean encrypt) {
        OkHttpManager okHttpManager = new OkHttpManager();
        okHttpManager.postAsync(url, json, encrypt, new OkHttpCallback());
    }
    
    public void requestResult(Result result) {
        dismissDialog();
        // The dialog is dismissed first on every outcome. Any code whose decimal form begins with
        // 85, e.g. 85 or 8501, exits to the splash screen, and 9001 opens the avatar upload route.
        // Only other codes reach the callback, and none do when it is null.
        if (String.valueOf(result.getCode()).startsWith("85")) {
            App app = (App) App.mContext;
            app.exitAppStartSplash();
        } else if (result.getCode() == 9001) {
            ARouter.getInstance().build("/app/UploadAvatarActivity").navigation();
        } else if (this.callback != null) {
            this.callback.findDataCallBack(result);
        }
    }
    
    public interface ResultCallback {
        void findDataCallBack(Result result);
    }
}
