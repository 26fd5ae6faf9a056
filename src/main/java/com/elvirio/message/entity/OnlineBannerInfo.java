/*
 * Holds a list of users given to the constructor, keeping the same reference, with no setter.
 */
package com.elvirio.message.entity;

import com.elvirio.library.entity.BasicInfo;

import java.util.List;

public class OnlineBannerInfo {

    private List<BasicInfo> userInfos;

    public OnlineBannerInfo(List<BasicInfo> userInfos) {
        this.userInfos = userInfos;
    }

    public List<BasicInfo> getUserInfos() {
        return userInfos;
    }
}
