/*
 * Stand-in for RongCloud CallLib's RongCallSession: one one-to-one call.
 */
package io.rong.calllib;

/**
 * Only fixed ids and a media type; CallLib's session also carries participants and call state.
 */
public class RongCallSession {

    private final String callId;
    private final String targetId;
    private final String callerUserId;
    private final String selfUserId;
    private final RongCallCommon.CallMediaType mediaType;

    public RongCallSession(String callId, String targetId, String callerUserId, String selfUserId, RongCallCommon.CallMediaType mediaType) {
        this.callId = callId;
        this.targetId = targetId;
        this.callerUserId = callerUserId;
        this.selfUserId = selfUserId;
        this.mediaType = mediaType;
    }

    public String getCallId() {
        return callId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getCallerUserId() {
        return callerUserId;
    }

    public String getSelfUserId() {
        return selfUserId;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }
}
