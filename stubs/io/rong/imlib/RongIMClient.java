/*
 * Stand-in for RongCloud IMLib's RongIMClient (the chat connection and its message store): a small
 * message service kept in memory. A token names its user: the app's server stand-in issues
 * "rytoken-" + userId. Every user who connects in this process has a mailbox here; a message sent
 * to a private conversation is stored for the sender and, decoded from its bytes by the registered
 * message type, for the receiver, where it counts as unread. The app's server delivers messages of
 * its own through publishPrivateMessage, as through the IM server's API.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    /**
     * A token is this prefix followed by the id of the user it was issued to.
     */
    private static final String TOKEN_PREFIX = "rytoken-";

    private static final RongIMClient instance = new RongIMClient();

    /**
     * Registered message types by their @MessageTag name.
     */
    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    /**
     * Each user's conversations: owner id -> "type/targetId" -> messages, oldest first.
     */
    private final Map<String, Map<String, List<Message>>> mailboxes = new HashMap<>();
    /**
     * Unread counts by "owner/type/targetId".
     */
    private final Map<String, Integer> unreadCounts = new HashMap<>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String currentUserId;

    private RongIMClient() {
        messageTypes.put(TextMessage.class.getAnnotation(MessageTag.class).value(), TextMessage.class);
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        synchronized (instance) {
            instance.messageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
        }
    }

    /**
     * A token "rytoken-<userId>" connects as userId; any other token answers
     * RC_CONN_TOKEN_INCORRECT.
     */
    public static void connect(String token, ConnectCallback callback) {
        String userId = token != null && token.startsWith(TOKEN_PREFIX) ? token.substring(TOKEN_PREFIX.length()) : "";
        if (userId.isEmpty()) {
            callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        instance.currentUserId = userId;
        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        callback.onSuccess(userId);
        instance.notifyChanged();
    }

    /**
     * Null while no user is connected.
     */
    public String getCurrentUserId() {
        return currentUserId;
    }

    public void logout() {
        currentUserId = null;
        notifyChanged();
    }

    /**
     * Push notifications are not sent by the stand-in, so there is nothing to switch.
     */
    public void setPushContentShowStatus(boolean isShow, OperationCallback callback) {
        callback.onSuccess();
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        String me = currentUserId;
        MessageContent received = me == null ? null : decode(message.getContent());
        if (received == null) {
            if (callback != null) {
                callback.onError(message, me == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.UNKNOWN);
            }
            return;
        }
        message.setSenderUserId(me);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        Conversation.ConversationType type = message.getConversationType();
        synchronized (this) {
            messages(me, type, message.getTargetId()).add(message);
            if (type == Conversation.ConversationType.PRIVATE && !message.getTargetId().equals(me)) {
                receive(me, message.getTargetId(), received, message.getSentTime());
            }
        }
        if (callback != null) {
            callback.onAttached(message);
        }
        notifyChanged();
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    /**
     * The IM server's API, which the app's server uses: delivers a private message of the type
     * registered under objectName, built from its encoded content (JSON), from one user to another.
     * False when no such type is registered.
     */
    public static boolean publishPrivateMessage(String fromUserId, String toUserId, String objectName, String content) {
        Class<? extends MessageContent> type;
        MessageContent received;
        synchronized (instance) {
            type = instance.messageTypes.get(objectName);
        }
        try {
            received = type == null ? null : type.getConstructor(byte[].class).newInstance((Object) content.getBytes("UTF-8"));
        } catch (ReflectiveOperationException | java.io.UnsupportedEncodingException e) {
            received = null;
        }
        if (received == null) {
            return false;
        }
        synchronized (instance) {
            instance.receive(fromUserId, toUserId, received, System.currentTimeMillis());
        }
        instance.notifyChanged();
        return true;
    }

    /**
     * Stores a message from sender in receiver's mailbox, unread when its type is counted.
     */
    private void receive(String sender, String receiver, MessageContent content, long sentTime) {
        Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
        Message copy = Message.obtain(sender, type, content);
        copy.setSenderUserId(sender);
        copy.setMessageDirection(Message.MessageDirection.RECEIVE);
        copy.setSentTime(sentTime);
        messages(receiver, type, sender).add(copy);
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        if ((tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
            String key = receiver + "/" + key(type, sender);
            Integer count = unreadCounts.get(key);
            unreadCounts.put(key, count == null ? 1 : count + 1);
        }
    }

    /**
     * The connected user's conversations of the given types, newest first; empty when nobody is
     * connected.
     */
    public synchronized List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        Map<String, List<Message>> mailbox = currentUserId == null ? null : mailboxes.get(currentUserId);
        if (mailbox == null) {
            return list;
        }
        for (List<Message> messages : mailbox.values()) {
            Message latest = messages.get(messages.size() - 1);
            for (Conversation.ConversationType type : types) {
                if (type == latest.getConversationType()) {
                    Integer unread = unreadCounts.get(currentUserId + "/" + key(type, latest.getTargetId()));
                    list.add(new Conversation(type, latest.getTargetId(), latest, unread == null ? 0 : unread));
                }
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    /**
     * The connected user's messages with targetId, oldest first.
     */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Map<String, List<Message>> mailbox = currentUserId == null ? null : mailboxes.get(currentUserId);
        List<Message> messages = mailbox == null ? null : mailbox.get(key(type, targetId));
        return messages == null ? new ArrayList<Message>() : new ArrayList<>(messages);
    }

    /**
     * Marks the conversation read; listeners hear of it only when something was unread.
     */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Integer removed;
        synchronized (this) {
            removed = unreadCounts.remove(currentUserId + "/" + key(type, targetId));
        }
        if (removed != null) {
            notifyChanged();
        }
    }

    /**
     * Removes the conversation and its messages from the connected user's mailbox.
     */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed;
        synchronized (this) {
            Map<String, List<Message>> mailbox = currentUserId == null ? null : mailboxes.get(currentUserId);
            removed = mailbox != null && mailbox.remove(key(type, targetId)) != null;
            unreadCounts.remove(currentUserId + "/" + key(type, targetId));
        }
        notifyChanged();
        return removed;
    }

    /**
     * The listener runs on the main thread after each change of connection, messages, unread
     * counts or cached user info.
     */
    public void addOnChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeOnChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    public void notifyChanged() {
        for (Runnable listener : changeListeners) {
            mainHandler.post(listener);
        }
    }

    private List<Message> messages(String owner, Conversation.ConversationType type, String targetId) {
        Map<String, List<Message>> mailbox = mailboxes.get(owner);
        if (mailbox == null) {
            mailbox = new LinkedHashMap<>();
            mailboxes.put(owner, mailbox);
        }
        List<Message> messages = mailbox.get(key(type, targetId));
        if (messages == null) {
            messages = new ArrayList<>();
            mailbox.put(key(type, targetId), messages);
        }
        return messages;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    /**
     * What the receiver gets: the content rebuilt from its encoded bytes by the type registered
     * under its tag, or null for a type that is not registered.
     */
    private MessageContent decode(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        Class<? extends MessageContent> type;
        synchronized (this) {
            type = tag == null ? null : messageTypes.get(tag.value());
        }
        try {
            return type == null ? null : type.getConstructor(byte[].class).newInstance((Object) content.encode());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public abstract static class ConnectCallback {

        public abstract void onDatabaseOpened(DatabaseOpenStatus code);

        /**
         * userId is the user the token belongs to.
         */
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }

    public abstract static class OperationCallback {

        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {

        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS,
        DATABASE_OPEN_ERROR
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ErrorCode {
        /**
         * No user is connected.
         */
        RC_NET_UNAVAILABLE,
        /**
         * The message's type is not registered.
         */
        UNKNOWN
    }
}
