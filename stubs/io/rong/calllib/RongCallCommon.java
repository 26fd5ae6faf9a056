/*
 * Stand-in for RongCloud CallLib's RongCallCommon: a call's media type and why it ended.
 */
package io.rong.calllib;

public class RongCallCommon {

    public enum CallMediaType {
        AUDIO,
        VIDEO
    }

    public enum CallDisconnectedReason {
        /**
         * This side hung up.
         */
        HANGUP
    }
}
