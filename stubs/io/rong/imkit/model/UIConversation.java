/*
 * Stand-in for RongCloud IMKit's UIConversation: a row of the conversation list with the
 * partner's name and portrait from the user info cache.
 */
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * A conversation-list row whose title, portrait and summary are fixed when obtained, with the
 * title falling back to the target id; the real class has many more fields and setters.
 */
public class UIConversation {

    private final Conversation conversation;
    private final String title;
    private final Uri portrait;
    private final CharSequence content;

    @SuppressWarnings("unchecked")
    private UIConversation(Conversation conversation) {
        this.conversation = conversation;
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        title = info == null || info.getName() == null ? conversation.getTargetId() : info.getName();
        portrait = info == null ? null : info.getPortraitUri();
        MessageContent latest = conversation.getLatestMessage();
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(latest.getClass());
        if (provider != null) {
            content = provider.getContentSummary(latest);
        } else {
            content = latest instanceof TextMessage ? ((TextMessage) latest).getContent() : "";
        }
    }

    public static UIConversation obtain(Conversation conversation) {
        return new UIConversation(conversation);
    }

    public String getUIConversationTitle() {
        return title;
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public Uri getIconUrl() {
        return portrait;
    }

    /**
     * The latest message summed up.
     */
    public CharSequence getConversationContent() {
        return content;
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }
}
