/*
 * Stand-in for RongCloud CallKit's RongCallKit: starts a one-to-one call by opening the activity
 * that handles the CallKit actions io.rong.intent.action.voip.SINGLEVIDEO / SINGLEAUDIO in this
 * app (its SingleCallActivity).
 */
package io.rong.callkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RongCallKit {

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO,
        CALL_MEDIA_TYPE_VIDEO
    }

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        String action = mediaType == CallMediaType.CALL_MEDIA_TYPE_AUDIO
                ? "io.rong.intent.action.voip.SINGLEAUDIO" : "io.rong.intent.action.voip.SINGLEVIDEO";
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(SingleCallActivity.EXTRA_TARGET_ID, targetId);
        intent.putExtra(SingleCallActivity.EXTRA_MEDIA_TYPE, mediaType.name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
