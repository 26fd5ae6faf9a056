/*
 * Plain bean pairing an online-user count with a list of user records, where nothing here ties the
 * count to the list's size.
 */
package com.elvirio.message.entity;

import com.elvirio.library.entity.BasicInfo;

import java.util.List;

public class OnlineUserInfo {

    private int onlineNum;
    private List<BasicInfo> onlineUsers;

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public List<BasicInfo> getOnlineUsers() {
        return onlineUsers;
    }

    public void setOnlineUsers(List<BasicInfo> onlineUsers) {
        this.onlineUsers = onlineUsers;
    }
}
