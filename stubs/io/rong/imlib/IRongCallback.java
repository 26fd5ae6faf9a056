/*
 * Stand-in for RongCloud IMLib's IRongCallback: the send callback of RongIM.sendMessage.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {

        /**
         * The message is stored in the sender's conversation.
         */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
