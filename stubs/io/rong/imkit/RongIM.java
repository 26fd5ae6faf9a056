/*
 * Stand-in for RongCloud IMKit's RongIM: the kit's entry over the in-memory RongIMClient. It keeps
 * the registered message providers, the user info provider, the current user and the listeners
 * the app sets, and posts Event.ConversationRemoveEvent on the app's EventBus when a conversation
 * is removed.
 */
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import io.rong.imkit.model.Event;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

public class RongIM {

    private static final RongIM instance = new RongIM();
    private static final List<IContainerItemProvider.MessageProvider<?>> messageTemplates = new CopyOnWriteArrayList<>();
    private static ConversationListBehaviorListener conversationListBehaviorListener;

    private volatile UserInfo currentUserInfo;
    private volatile boolean messageAttachedUserInfo;
    private volatile OnSendMessageListener sendMessageListener;

    /**
     * Nothing to set up: the stand-in needs no app key and keeps everything in memory.
     */
    public static void init(Context context, String appKey) {
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /**
     * The provider draws the message type named by its @ProviderTag in the conversation screen and
     * sums it up in the conversation list.
     */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        messageTemplates.add(provider);
    }

    /**
     * The registered provider for a message type, or null.
     */
    public static IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        for (IContainerItemProvider.MessageProvider<?> provider : messageTemplates) {
            if (provider.getClass().getAnnotation(ProviderTag.class).messageContent() == type) {
                return provider;
            }
        }
        return null;
    }

    public static List<IContainerItemProvider.MessageProvider<?>> getMessageTemplates() {
        return messageTemplates;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /**
     * The stand-in's conversation screen always scrolls to the newest message, so there is no
     * unread icon to show.
     */
    public void enableUnreadMessageIcon(boolean enable) {
    }

    /**
     * See enableUnreadMessageIcon.
     */
    public void enableNewComingMessageIcon(boolean enable) {
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        refreshUserInfoCache(userInfo);
    }

    /**
     * When set, messages sent carry the current user's info to the receiver.
     */
    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
        RongIMClient.getInstance().notifyChanged();
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /**
     * The send listener may replace the message or, by returning null, keep it from being sent;
     * it hears of the result in onSent.
     */
    public void sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) {
                return;
            }
        }
        if (messageAttachedUserInfo && currentUserInfo != null && message.getContent().getUserInfo() == null) {
            message.getContent().setUserInfo(currentUserInfo);
        }
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message);
                }
                if (listener != null) {
                    listener.onSent(message, null);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
                if (listener != null) {
                    listener.onSent(message, SentMessageErrorCode.UNKNOWN);
                }
            }
        });
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        if (RongIMClient.getInstance().getCurrentUserId() == null) {
            callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        callback.onSuccess(RongIMClient.getInstance().getConversationList(types));
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        if (RongIMClient.getInstance().getCurrentUserId() == null) {
            if (callback != null) {
                callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
            }
            return;
        }
        boolean removed = RongIMClient.getInstance().removeConversation(type, targetId);
        if (callback != null) {
            callback.onSuccess(removed);
        }
        if (removed) {
            EventBus.getDefault().post(new Event.ConversationRemoveEvent(type, targetId));
        }
    }

    public void logout() {
        currentUserInfo = null;
        RongIMClient.getInstance().logout();
    }

    public interface UserInfoProvider {

        /**
         * Null when the info is not at hand yet; the app then hands it over with
         * refreshUserInfoCache.
         */
        UserInfo getUserInfo(String userId);
    }

    /**
     * Each method returns true when it handled the event, false to leave it to the list.
     */
    public interface ConversationListBehaviorListener {

        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationClick(Context context, View view, UIConversation uiConversation);
    }

    public interface OnSendMessageListener {

        /**
         * The message to send, or null to send nothing.
         */
        Message onSend(Message message);

        /**
         * errorCode is null when the message was sent.
         */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        UNKNOWN
    }
}
