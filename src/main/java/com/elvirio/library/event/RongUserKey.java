/*
 * Wraps a single user id string that is set once in the constructor and read through a getter.
 */
package com.elvirio.library.event;

public class RongUserKey {

    private String userId;

    public RongUserKey(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
