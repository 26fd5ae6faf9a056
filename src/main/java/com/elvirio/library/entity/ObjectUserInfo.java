package com.elvirio.library.entity;

import com.elvirio.library.utils.StringUtils;

/**
 * Another user as the server lists them (contacts, matches, blocked members, chat cards).
 * state 2 means the user cannot be opened; 1 and 4 mean the address is not shown.
 */
public class ObjectUserInfo extends LocationInfo {

    private String userId;
    private String nickName;
    private int gender;
    private int age;
    private String birthday;
    private String avatar;
    private int state;
    private boolean vipFlag;
    private boolean boostFlag;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The avatar resized to size x size by the image service; an empty avatar is returned as is.
     */
    public String getCropUrl(int size) {
        if (!StringUtils.isEmpty(avatar)) {
            return avatar + "?x-oss-process=image/resize,m_fixed,h_" + size + ",w_" + size;
        }
        return avatar;
    }

    public int getState() {
        return state;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public boolean isBoostFlag() {
        return boostFlag;
    }
}
