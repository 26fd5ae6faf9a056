/*
 * Stand-in for RongCloud IMLib's @MessageTag: names a message type (the name it is registered and
 * sent under) and says whether it is stored and counted as unread.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

    /**
     * Kept in the conversation.
     */
    int ISPERSISTED = 1;

    /**
     * Kept and counted as unread by the receiver.
     */
    int ISCOUNTED = 3;

    String value();

    int flag();
}
