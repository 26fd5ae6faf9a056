/*
 * Holds one entry that pairs an ObjectUserInfo with its own id, creation time string and online,
 * new and sayHi flags. It is not Parcelable and does no conversion. Every field is null or false
 * until its setter runs.
 */
package com.elvirio.library.entity;

public class TouchUserInfo {

    private String id;
    /**
     * Stored on this object alone, so setOnlineStatus does not change anything inside userInfo.
     */
    private boolean onlineStatus;
    private boolean newFlag;
    private ObjectUserInfo userInfo;
    private String createdAt;
    private boolean sayHi;

    public boolean isSayHi() {
        return sayHi;
    }

    public void setSayHi(boolean sayHi) {
        this.sayHi = sayHi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public ObjectUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ObjectUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
