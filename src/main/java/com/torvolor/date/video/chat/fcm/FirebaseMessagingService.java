/*
 * Receives Firebase Cloud Messaging pushes and routes them by data keys. A contacts key posts a
 * contact-statistics refresh event. The likeEachOther, VideoCall and CardCall keys each open their
 * value as a deep link inside this app. Only payloads with a message key go on to the RongIM
 * parent handler. New FCM tokens are saved, posted on the event bus and passed up to the parent.
 */
package com.torvolor.date.video.chat.fcm;

import android.content.Intent;
import android.net.Uri;

import com.elvirio.contacts.event.RefreshContactsStatisticInfo;
import com.elvirio.library.application.App;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.main.event.FcmTokenInfo;
import com.google.firebase.messaging.RemoteMessage;

import io.rong.push.platform.google.RongFirebaseMessagingService;

import java.util.Map;

public class FirebaseMessagingService extends RongFirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            if (remoteMessage == null) {
                return;
            }

            Map<String, String> map = remoteMessage.getData();

            // The key checks are independent, so a payload holding several keys triggers each
            // matching action in turn.
            if (map.get("contacts") != null) {
                RefreshContactsStatisticInfo statisticInfo = new RefreshContactsStatisticInfo(true);
                EventBusManager.Instance().post(statisticInfo);
            }

            if (map.get("likeEachOther") != null) {
                String deepLink = map.get("likeEachOther");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                // setPackage limits the VIEW intent to this app's own activities. NEW_TASK is
                // needed because the application context starts it.
                intent.setPackage(App.mContext.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
            }

            if (map.get("VideoCall") != null) {
                String deepLink = map.get("VideoCall");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                intent.setPackage(App.mContext.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
            }


            if (map.get("CardCall") != null) {
                String deepLink = map.get("CardCall");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                intent.setPackage(App.mContext.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
            }


            // 聊天消息才交给融云处理
            if (map.get("message") != null) {
                super.onMessageReceived(remoteMessage);
            }
        } catch (Exception e) {
            // Any exception, such as a deep link that no activity handles, is logged and swallowed
            // here rather than thrown out of the service.
            UIHelper.log("推送通知事件失败了:" + e.getMessage());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is stored in shared preferences under fcmToken before it is posted as
        // FcmTokenInfo.
        Tools.updateDataSp("fcmToken", token);
        FcmTokenInfo fcmToken = new FcmTokenInfo(token);
        EventBusManager.Instance().post(fcmToken);
        // The parent is called last, so RongIM also receives the new token.
        super.onNewToken(token);
    }
}
