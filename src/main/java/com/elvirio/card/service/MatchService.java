/*
 * Sends a user's like choice to the server on the IntentService worker thread and acts on the
 * reply. On Android O and later, onCreate creates a low-importance notification channel and starts
 * the service in the foreground before any intent is handled. onHandleIntent turns the
 * LikeChooseInfo extra into JSON and posts it. The response callback decrypts the data when
 * encryption is enabled and opens a mutual-like screen through a custom-scheme link when the data
 * is "2". It routes to the avatar upload screen on code 9001 and logs every other failure.
 */
package com.elvirio.card.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

import com.elvirio.card.R;
import com.elvirio.card.entity.LikeChooseInfo;
import com.elvirio.library.BuildConfig;
import com.elvirio.library.application.App;
import com.elvirio.library.network.OkHttpManager;
import com.elvirio.library.utils.AesEncryptUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import okhttp3.Response;

import org.json.JSONObject;

public class MatchService extends IntentService {

    /**
     * Serves as both the worker thread name passed to super and the notification channel id.
     */
    public static final String CHANNEL_ID_STRING = "MatchService";

    public MatchService() {
        super(CHANNEL_ID_STRING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 no channel is created and the service does not enter the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final LikeChooseInfo likeChooseInfo = intent.getParcelableExtra("likeChooseInfo");
        String url = Tools.getCompleteUrl( "api/contacts/do_like");
        OkHttpManager okHttpManager = new OkHttpManager();
        String jsonBody = new Gson().toJson(likeChooseInfo);
        okHttpManager.postSync(url, jsonBody, true, new OkHttpManager.ResultCallback() {
             @Override
             public void onError() {
                 UIHelper.log("User like choose error.");
             }

             @Override
             public void onResponse(Response response) {
                 if (response.isSuccessful()) {
                     try {
                         String jsonStr = response.body().string();
                         JSONObject jsonObject = new JSONObject(jsonStr);
                         int code = jsonObject.optInt("code");
                         String data = jsonObject.optString("data");
                         boolean success = jsonObject.optBoolean("success");
                         // The server must report success true and code 200 together; success true
                         // with any other code falls to the else branch.
                         if (success && code == 200) {
                             if (BuildConfig.ALLOW_ENCRYPTION) {
                                 // The data field is decrypted only when the build flag allows
                                 // encryption; otherwise the raw string is compared with "2".
                                 data = AesEncryptUtils.aesDecrypt(data, "AES_KEY_PLACEHOLDER");
                             }
                             UIHelper.log("User like choose success:" + data + ":" + likeChooseInfo.toString());
                             // "2" means both users liked each other
                             if ("2".equals(data)) {
                                 String scheme = "torvolor://" + App.mContext.getApplicationInfo().processName;
                                 Uri.Builder uriBuilder = Uri.parse(scheme).buildUpon();
                                 uriBuilder.appendPath("LikeEachOther")
                                         .appendPath("params")
                                         .appendQueryParameter("userId", likeChooseInfo.getUserId())
                                         .appendQueryParameter("nickName", likeChooseInfo.getNickName())
                                         .appendQueryParameter("gender", String.valueOf(likeChooseInfo.getGender()))
                                         .appendQueryParameter("avatarUrl", likeChooseInfo.getAvatarUrl());
                                 Uri uri = uriBuilder.build();
                                 Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
                                 // NEW_TASK is required because the activity is started from the
                                 // application context, not from an Activity.
                                 likeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                 App.mContext.startActivity(likeIntent);
                             }
                         } else {
                             // Code 9001 opens the avatar upload route instead of logging; every
                             // other failing code goes to onError, which only logs.
                             if(code == 9001){
                                 ARouter.getInstance().build("/app/UploadAvatarActivity").navigation();
                             }else{
                                 onError();
                             }
                         }
                     } catch (Exception e) {
                         // Body read, JSON parse and decryption failures all end in the same log
                         // line as a network error.
                         onError();
                     }
                 } else {
                     onError();
                 }
             }
         });
     }
}
