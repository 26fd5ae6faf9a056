/*
 * Supplies app-specific user fields to the shared AppUserManager base by casting its stored user
 * object to AppUserInfo. Each getter reads getUserInfo afresh and falls back to false, 0 or null
 * when no user is stored. Each refresh method changes one field on that object and passes it back
 * through setAppUserInfo, and does nothing when no user is stored.
 */
package com.torvolor.date.video.chat.manager;

import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.RebateInfo;
import com.elvirio.library.manager.AppUserManager;
import com.torvolor.date.video.chat.entity.AppUserInfo;

public class MatureUserManager extends AppUserManager {

    @Override
    public Class getAppClass() {
        // Names AppUserInfo as the concrete user type; every cast in this class assumes the stored
        // object is of this type.
        return AppUserInfo.class;
    }

    @Override
    public boolean isRealVipFlag() {
        AppUserInfo appUserInfo = (AppUserInfo) getUserInfo();
        if (appUserInfo == null)
            return false;

        return appUserInfo.isVipFlag();
    }

    @Override
    public boolean isBoostFlag() {
        AppUserInfo appUserInfo = (AppUserInfo) getUserInfo();
        if (appUserInfo == null)
            return false;

        return appUserInfo.isBoostFlag();
    }

    @Override
    public BoostInfo getBoostInfo() {
        AppUserInfo appUserInfo = (AppUserInfo) getUserInfo();
        if (appUserInfo == null)
            return null;

        return appUserInfo.getBoostInfo();
    }

    @Override
    public int getFaceFlag() {
        AppUserInfo appUserInfo = (AppUserInfo) getUserInfo();
        // Reads as 0 when no user is stored; getUserState and coins use the same default.
        if (appUserInfo == null)
            return 0;

        return appUserInfo.getFaceFlag();
    }

    @Override
    public String getRyToken() {
        AppUserInfo appUserInfo = (AppUserInfo) getUserInfo();
        if (appUserInfo == null)
            return null;

        return appUserInfo.getRyToken();
    }

    @Override
    public String getToken() {
        AppUserInfo appUserInfo = (AppUserInfo) getUserInfo();
        if (appUserInfo == null)
            return null;

        return appUserInfo.getToken();
    }

    @Override
    public String getPushToken() {
        AppUserInfo appUserInfo = (AppUserInfo) getUserInfo();
        if (appUserInfo == null)
            return null;

        return appUserInfo.getPushToken();
    }

    @Override
    public int getUserState() {
        AppUserInfo appUserInfo = (AppUserInfo) getUserInfo();
        if (appUserInfo == null)
            return 0;

        return appUserInfo.getState();
    }

    @Override
    public RebateInfo getRebateInfo() {
        AppUserInfo appUserInfo = (AppUserInfo) getUserInfo();
        if (appUserInfo == null)
            return null;

        return appUserInfo.getRebateInfo();
    }

    @Override
    public void setAppUserInfo(BasicInfo basicInfo, String token) {
        // basicInfo must be an AppUserInfo or the cast throws ClassCastException; the token is
        // written onto it before it is stored.
        AppUserInfo appUserInfo = (AppUserInfo) basicInfo;
        appUserInfo.setToken(token);
        setAppUserInfo(appUserInfo);
    }

    @Override
    public void refreshUserVipState(boolean vipFlag) {
        AppUserInfo userInfo = (AppUserInfo) getUserInfo();
        if (userInfo != null) {
            userInfo.setVipFlag(vipFlag);
            // The object is changed in place and then stored again through setAppUserInfo, so the
            // stored user carries the new flag.
            setAppUserInfo(userInfo);
        }
    }

    @Override
    public void refreshUserBoostState(BoostInfo boostInfo) {
        AppUserInfo userInfo = (AppUserInfo) getUserInfo();
        if (userInfo != null) {
            // Receiving boost details always turns the boost flag on; nothing in this class ever
            // clears it.
            userInfo.setBoostFlag(true);
            userInfo.setBoostInfo(boostInfo);
            setAppUserInfo(userInfo);
        }
    }

    @Override
    public void refreshFcmToken(String pushToken) {
        AppUserInfo userInfo = (AppUserInfo) getUserInfo();
        if(userInfo!=null){
            userInfo.setPushToken(pushToken);
            setAppUserInfo(userInfo);
        }
    }

    @Override
    public int coins() {
        AppUserInfo userInfo = (AppUserInfo) getUserInfo();
        if(userInfo!=null){
            return userInfo.getCoins();
        }
        return 0;
    }

    @Override
    public boolean isVipFlag() {
        // Returns true regardless of the stored user; isRealVipFlag is the method that reads the
        // stored VIP flag.
        return true;
    }
}
