/*
 * Abstract application base that runs process-wide setup when the app starts. In order, it stores
 * the application context in a static field, optionally starts AppsFlyer, calls
 * getReadableDatabase on the app's data manager, starts location, initialises ARouter and RongIM,
 * and looks up the advertising id on a background thread. connectRong and registerRongYunUserInfo
 * form a loop for obtaining a chat token. An empty token makes connectRong ask the server for one,
 * and a non-empty reply comes back to connectRong. An incorrect-token error re-registers only
 * while that token is still the stored one. Subclasses provide exitAppStartSplash.
 */
package com.elvirio.library.application;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.multidex.MultiDexApplication;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.R;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.SaleInfo;
import com.elvirio.library.event.RongUserKey;
import com.elvirio.library.manager.AppDataManager;
import com.elvirio.library.manager.AppLocationManager;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.network.OkHttpManager;
import com.elvirio.library.rong.CustomizeMessage;
import com.elvirio.library.rong.CustomizeMessageItemProvider;
import com.elvirio.library.utils.AdvertisingIdClient;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.alibaba.android.arouter.launcher.ARouter;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class App extends MultiDexApplication {

    /**
     * Static application context, null until onCreate runs. It is assigned before the other setup
     * steps, because initRongIM and RegionAdapter read it.
     */
    public static Context mContext;
    /**
     * Filled in by the background lookup in findGaId. It stays null if that lookup returns null,
     * and reads made before the lookup finishes also see null.
     */
    public static String gaId;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = super.getApplicationContext();
        if (BuildConfig.ALLOW_APPSFLYER) {
            initAppsFlyer();
        }
        AppDataManager.Instance().getReadableDatabase();
        AppLocationManager.Instance().startLocation();
        initARouter();
        initRongIM();
        findGaId();
    }

    private void findGaId() {
        // The lookup runs on a new thread, so onCreate returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.this.getApplicationContext());
                if (adInfo != null) {
                    gaId = adInfo.getId();
                }
            }
        }).start();

    }

    private void initAppsFlyer() {
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // Logs every attribution key with its value. The conversion callback below does
                // the same for conversion data.
                for (String attrName : attributionData.keySet())
                    UIHelper.log("attribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                UIHelper.log("error onAttributionFailure : " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    UIHelper.log("attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                UIHelper.log("error getting conversion data: " + errorMessage);
            }
        };
        String afDevKey = super.getString(R.string.appsflyer_key);
        // Initialised with the key and listener before tracking is started.
        AppsFlyerLib.getInstance().init(afDevKey, conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }

    @SuppressWarnings("deprecation")
    private void initRongIM() {
        // The FCM push config is set before RongIM.init.
        PushConfig config = new PushConfig.Builder().enableFCM(true).build();
        RongPushClient.setPushConfig(config);
        RongIM.init(mContext, "YOUR_RONG_APP_KEY");
        RongIM.registerMessageType(CustomizeMessage.class);
        RongIM.setUserInfoProvider(new UserInfoProvider(), true);
        RongIM.getInstance();
        RongIM.registerMessageTemplate(new CustomizeMessageItemProvider());
    }

    public static SaleInfo saleInfo;

    /**
     * Returns null for every id. The id is only posted as a RongUserKey event on EventBusManager;
     * this method itself supplies no user info.
     */
    private class UserInfoProvider implements RongIM.UserInfoProvider {

        @Override
        public UserInfo getUserInfo(String userId) {
            EventBusManager.Instance().post(new RongUserKey(userId));
            return null;
        }

    }

    /**
     * On a pool thread, posts the current user's id as {"param": id} JSON to api/rongyun/register.
     * A token is taken only when the result succeeds with code 200. onPostExecute forwards only a
     * non-empty token, so connectRong cannot call back into this method from here in a loop.
     */
    private void registerRongYunUserInfo() {
        UIHelper.log("重新向服务端注册融云信息.");
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String rongToken = null;
                BasicInfo basicInfo = AppUserManager.Instance().getUserInfo();
                String url = Tools.getCompleteUrl("api/rongyun/register");
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("param", basicInfo.getUserId());
                String param = new Gson().toJson(paramMap);
                OkHttpManager okHttpManager = new OkHttpManager();
                Result result = okHttpManager.postSync(url, param, true);
                if (result.isSuccess()) {
                    if (result.getCode() == 200) {
                        rongToken = result.getData();
                    }
                }
                return rongToken;
            }

            @Override
            protected void onPostExecute(String token) {
                if (!StringUtils.isEmpty(token)) {
                    connectRong(token);
                }
                super.onPostExecute(token);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initARouter() {
        ARouter.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ARouter.getInstance().destroy();
    }

    public abstract void exitAppStartSplash();

    public void connectRong(final String token) {
        if (StringUtils.isEmpty(token)) {
            registerRongYunUserInfo();
            return;
        }
        // Connects only when the current process name equals the package name, so any other
        // process of the app skips the chat connection.
        if (super.getApplicationInfo().packageName.equals(Tools.getCurProcessName())) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {
                    if (code == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS) {
                        UIHelper.log("消息数据库打开成功.");
                    } else if (code == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_ERROR) {
                        UIHelper.log("消息数据库打开失败.");
                    }
                }

                @Override
                public void onSuccess(String userId) {
                    // After a successful connect, it enables push content display and the unread
                    // and new-message icons.
                    setPushContentShowStatus();
                    RongIM.getInstance().enableUnreadMessageIcon(true);
                    RongIM.getInstance().enableNewComingMessageIcon(true);
                    UIHelper.log("连接融云成功：userId 当前 token 对应的用户 id = " + userId);
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                    // An incorrect token triggers re-registration only if it equals the token
                    // stored for the user. An outdated token that no longer matches the stored one
                    // is not retried.
                    if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                        String currToken = AppUserManager.Instance().getRyToken();
                        if (token.equals(currToken)) {
                            registerRongYunUserInfo();
                        }
                    } else {
                        UIHelper.log("连接融云失败：errorCode 错误码，可到官网 查看错误码对应的注释。" + errorCode.getValue());
                    }
                }

                private void setPushContentShowStatus() {
                    RongIMClient.getInstance().setPushContentShowStatus(true, new RongIMClient.OperationCallback() {

                        @Override
                        public void onSuccess() {
                            UIHelper.log("setPushContentShowStatus-->onSuccess");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            UIHelper.log("setPushContentShowStatus-->onError：" + errorCode);
                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the chat identity from the user's id, nickname and an avatar URL from getCropUrl(80).
     * An empty URL becomes a null portrait. setMessageAttachedUserInfo(true) attaches this info to
     * outgoing messages.
     */
    public void setCurrentUserInfo(BasicInfo basicInfo) {
        String userId = basicInfo.getUserId();
        String name = basicInfo.getNickName();
        String imgUrl = basicInfo.getCropUrl(80);
        Uri photoUri = StringUtils.isEmpty(imgUrl) ? null : Uri.parse(imgUrl);
        UserInfo userInfo = new UserInfo(userId, name, photoUri);
        RongIM.getInstance().setCurrentUserInfo(userInfo);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
    }
}
