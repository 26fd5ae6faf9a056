/*
 * Stand-in for RongCloud IMKit's Event: ConversationRemoveEvent, posted on the EventBus when a
 * conversation is removed through RongIM.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class Event {

    public static class ConversationRemoveEvent {

        private final Conversation.ConversationType type;
        private final String targetId;

        public ConversationRemoveEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }
}
