/*
 * Chat screen that reuses the messaging module's ConversationChatActivity and supplies only how a
 * single call starts and which play event name and index it reports.
 */
package com.torvolor.date.video.chat.activity;

import com.elvirio.library.entity.PlayEventNameIndex;
import com.elvirio.library.entity.UserCallInfo;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallCommon;

public class ConversationChatActivity extends com.elvirio.message.activity.ConversationChatActivity {

    @Override
    protected void startSingleCall(UserCallInfo info) {
        RongCallKit.CallMediaType mediaType = RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO;
        // Only AUDIO maps to an audio call; any other media type, including null, starts a video
        // call.
        if (info.getCallMediaType() == RongCallCommon.CallMediaType.AUDIO) {
            mediaType = RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO;
        }
        RongCallKit.startSingleCall(ConversationChatActivity.this, info.getUserId(), mediaType);
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex() {
        return new PlayEventNameIndex(0, "Message_upgrade_success");
    }
}
