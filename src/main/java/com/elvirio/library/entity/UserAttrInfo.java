package com.elvirio.library.entity;

/**
 * Reply of a call request: the caller's coins and the user to call.
 */
public class UserAttrInfo {

    private int coins;
    private String userId;
    private boolean onlineStatus;

    public int getCoins() {
        return coins;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }
}
