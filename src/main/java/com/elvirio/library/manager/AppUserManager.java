/*
 * Holds the current user profile and declares the abstract account contract, for which a subclass
 * supplies the token, VIP, boost, coin and state values. The constructor registers each new
 * instance as the one Instance returns, so Instance gives null until a subclass has been
 * constructed. The profile is cached in basicInfo and persisted as Gson JSON under the "userInfo"
 * key. getUserInfo loads it lazily from storage; setAppUserInfo updates the chat user cache, the
 * application object, memory and storage; clearAppUserInfo empties memory and storage.
 */
package com.elvirio.library.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.RebateInfo;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public abstract class AppUserManager {

    private static AppUserManager ourInstance;

    /**
     * 上一次获取过的用户信息
     */
    protected BasicInfo basicInfo;

    /**
     * @return APP用户信息
     */
    public static AppUserManager Instance() {
        return ourInstance;
    }

    protected AppUserManager() {
        ourInstance = this;
    }

    /**
     * @return 获取用户信息
     */
    public BasicInfo getUserInfo() {
        // Storage is read only while basicInfo is null, so the in-memory profile stays in use
        // until clearAppUserInfo resets it.
        if (basicInfo == null) {
            basicInfo = getCacheUserInfo();
        }
        return basicInfo;
    }

    /**
     * @return 获取BasicInfo
     */
    private BasicInfo getCacheUserInfo() {
        String basicInfoStr = Tools.getDataParam("userInfo");
        if (!TextUtils.isEmpty(basicInfoStr)) {
            return getBasicInfo(basicInfoStr);
        }
        return null;
    }

    public BasicInfo getBasicInfo(String basicInfoStr) {
        BasicInfo basicInfo = null;
        try {
            Gson gson = new Gson();
            // The class returned by getAppClass decides which type Gson builds, and any parse
            // error is swallowed and yields null.
            basicInfo = gson.fromJson(basicInfoStr, getAppClass());
        } catch (Exception e) {
        }
        return basicInfo;

    }


    public void setAppUserInfo(BasicInfo basicInfo) {
        // Both of these updates need a non-empty user id; a profile without one is still cached
        // and stored below.
        if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {
            String cropUrl = basicInfo.getCropUrl(80);
            Uri headUri = StringUtils.isEmpty(cropUrl) ? null : Uri.parse(cropUrl);
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(basicInfo.getUserId(), basicInfo.getNickName(), headUri));
        }

        if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {
            ((App) App.mContext).setCurrentUserInfo(basicInfo);
        }
        /**
         * 缓存
         */
        Gson gson = new Gson();
        this.basicInfo = basicInfo;
        // 刷新缓存
        Tools.updateDataSp("userInfo", gson.toJson(basicInfo));
    }

    public void clearAppUserInfo() {
        Tools.updateDataSp("userInfo", null);
        basicInfo = null;
    }

    /**
     * @return 获取返利Bean
     */
    public abstract RebateInfo getRebateInfo();

    /**
     * @return token
     */
    public abstract String getToken();

    /**
     * @return Boost信息
     */
    public abstract BoostInfo getBoostInfo();

    /**
     * @return Push Token
     */
    public abstract String getPushToken();

    /**
     * @param token 推送标识
     *              保存推送标识
     */
    public abstract void refreshFcmToken(String token);

    /**
     * @param boostInfo 刷新Boost状态
     */
    public abstract void refreshUserBoostState(BoostInfo boostInfo);

    /**
     * @param aBoolean 刷新Vip状态
     */
    public abstract void refreshUserVipState(boolean aBoolean);

    /**
     * @return 是否是Boost
     */
    public abstract boolean isBoostFlag();

    /**
     * @return 是否真的是Vip
     */
    public abstract boolean isRealVipFlag();

    /**
     * @return 是否是Vip
     */
    public abstract boolean isVipFlag();

    /**
     * @return 获取User Info Class
     */
    public abstract Class<BasicInfo> getAppClass();

    /**
     * @return 获取人脸状态
     */
    public abstract int getFaceFlag();

    /**
     * @return 钻石数量
     */
    public abstract int coins();

    /**
     * @return 登录状态
     */
    public abstract int getUserState();

    /**
     * @return 融云登录Token
     */
    public abstract String getRyToken();


    public abstract void setAppUserInfo(BasicInfo basicInfo, String token);
}
