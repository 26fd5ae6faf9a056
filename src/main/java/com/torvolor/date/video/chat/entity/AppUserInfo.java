/*
 * Holds the current app user's account state on top of the base profile in DistBasicInfo: coin
 * balance, state and face flags, push, user and RongIM tokens, VIP, chat, boost and regression
 * flags, and rebate and boost details. It travels between components as a Parcelable.
 * writeToParcel writes the superclass fields first and then this class's fields in a fixed order.
 * The Parcel constructor, reached through CREATOR, reads them back in exactly that order.
 */
package com.torvolor.date.video.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.RebateInfo;
import com.elvirio.sign.entity.DistBasicInfo;

/**
 * 用于存放当前APP用户的相关信息类
 */
public class AppUserInfo extends DistBasicInfo {

    // 当前拥有的金币数量
    private int coins;

    // 当前用户状态
    private int state;

    // 脸图标识
    private int faceFlag;

    // 推送需要用的 token
    private String pushToken;

    /**
     * 用户 token
     */
    private String token;

    /**
     * 融云即时通讯 token
     */
    private String ryToken;

    /**
     * VIP标识
     */
    private boolean vipFlag;

    /**
     * 文字聊天功能开放标识
     */
    private boolean chatFlag;


    /**
     * 返利信息
     */
    private RebateInfo rebateInfo;


    /**
     * 加速标识
     */
    private boolean boostFlag;

    /**
     * 加速信息
     */
    private BoostInfo boostInfo;


    /**
     * 回归标识
     */
    private boolean regressionFlag;




    public AppUserInfo() {
        super();
    }

    /**
     * This must read in the same sequence writeToParcel writes: the superclass part, three ints,
     * three strings, four flag bytes, then the two nested parcelables. If one side is reordered
     * and the other is not, every later field is misread.
     */
    public AppUserInfo(Parcel in) {
        super(in);
        coins = in.readInt();
        state = in.readInt();
        faceFlag = in.readInt();
        pushToken = in.readString();
        token = in.readString();
        ryToken = in.readString();

        // A byte of 0 decodes to false and any other value to true.
        vipFlag = in.readByte() != 0;
        chatFlag = in.readByte() != 0;

        boostFlag = in.readByte() != 0;
        regressionFlag = in.readByte() != 0;

        // The nested type's class loader is passed so the framework can instantiate it; a null
        // written by writeParcelable reads back as null.
        rebateInfo = in.readParcelable(RebateInfo.class.getClassLoader());
        boostInfo = in.readParcelable(BoostInfo.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, which matches super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(coins);
        dest.writeInt(state);
        dest.writeInt(faceFlag);
        dest.writeString(pushToken);
        dest.writeString(token);
        dest.writeString(ryToken);

        // Booleans are written as 1 or 0 bytes. boostFlag and regressionFlag follow chatFlag here,
        // even though rebateInfo is declared between them; the reader uses the same order.
        dest.writeByte((byte) (vipFlag ? 1 : 0));
        dest.writeByte((byte) (chatFlag ? 1 : 0));

        dest.writeByte((byte) (boostFlag ? 1 : 0));
        dest.writeByte((byte) (regressionFlag ? 1 : 0));

        // Rebate info precedes boost info, the same order the constructor reads them.
        dest.writeParcelable(rebateInfo, flags);
        dest.writeParcelable(boostInfo, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The framework uses this creator to rebuild instances through the Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<AppUserInfo> CREATOR = new Parcelable.Creator<AppUserInfo>() {
        @Override
        public AppUserInfo createFromParcel(Parcel in) {
            return new AppUserInfo(in);
        }

        @Override
        public AppUserInfo[] newArray(int size) {
            return new AppUserInfo[size];
        }
    };

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public boolean isChatFlag() {
        return chatFlag;
    }

    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public int getFaceFlag() {
        return faceFlag;
    }

    public void setFaceFlag(int faceFlag) {
        this.faceFlag = faceFlag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRyToken() {
        return ryToken;
    }

    public void setRyToken(String ryToken) {
        this.ryToken = ryToken;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    public RebateInfo getRebateInfo() {
        return rebateInfo;
    }

    public void setRebateInfo(RebateInfo rebateInfo) {
        this.rebateInfo = rebateInfo;
    }

    public boolean isBoostFlag() {
        return boostFlag;
    }

    public void setBoostFlag(boolean boostFlag) {
        this.boostFlag = boostFlag;
    }

    public BoostInfo getBoostInfo() {
        return boostInfo;
    }

    public void setBoostInfo(BoostInfo boostInfo) {
        this.boostInfo = boostInfo;
    }

    public boolean isRegressionFlag() {
        return regressionFlag;
    }

    public void setRegressionFlag(boolean regressionFlag) {
        this.regressionFlag = regressionFlag;
    }
}
