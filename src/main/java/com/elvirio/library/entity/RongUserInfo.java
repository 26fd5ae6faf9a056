/*
 * Adds an online flag, a remaining count and a match time string to ObjectUserInfo. It only stores
 * these values; nothing here computes or checks them, so they are false, 0 and null until set.
 */
package com.elvirio.library.entity;

public class RongUserInfo extends ObjectUserInfo {
    private boolean onlineStatus;
    private int remainingNum;
    private String matchTime;

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getRemainingNum() {
        return remainingNum;
    }

    public void setRemainingNum(int remainingNum) {
        this.remainingNum = remainingNum;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }
}
