/*
 * Stand-in for RongCloud Push's PushNotificationMessage: the text of a chat push.
 */
package io.rong.push.notification;

public class PushNotificationMessage {

    private final String pushContent;

    public PushNotificationMessage(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushContent() {
        return pushContent;
    }
}
