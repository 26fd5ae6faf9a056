/*
 * Stand-in for RongCloud Push's PushConfig: which push channels are on.
 */
package io.rong.push.pushconfig;

/**
 * Just an FCM switch; RongCloud's version configures more channels.
 */
public class PushConfig {

    private final boolean fcmEnabled;

    private PushConfig(boolean fcmEnabled) {
        this.fcmEnabled = fcmEnabled;
    }

    public boolean isFCMEnabled() {
        return fcmEnabled;
    }

    public static class Builder {

        private boolean fcmEnabled;

        public Builder enableFCM(boolean enable) {
            fcmEnabled = enable;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(fcmEnabled);
        }
    }
}
