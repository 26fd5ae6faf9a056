/*
 * Stand-in for RongCloud Push's FCM service (over the real FirebaseMessagingService): when FCM is
 * enabled in the push config, a chat push (data key "message") is handed to the app's push
 * receiver as the broadcast io.rong.push.intent.MESSAGE_ARRIVED.
 */
package io.rong.push.platform.google;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;

public class RongFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (RongPushClient.getPushConfig().isFCMEnabled()) {
            Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED);
            intent.setPackage(getPackageName());
            intent.putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, PushType.GOOGLE.name());
            intent.putExtra(PushMessageReceiver.EXTRA_PUSH_CONTENT, remoteMessage.getData().get("message"));
            sendBroadcast(intent);
        }
    }
}
