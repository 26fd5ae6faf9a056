/*
 * Bundles one user's detail record: coin count, say-hi and online flags, the user's AppUserInfo,
 * album list, profile detail entries and extra introduction. CardFragment fills it from server
 * JSON with Gson. It is Parcelable, and the Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package com.torvolor.date.video.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.library.entity.AlbumInfo;

import java.util.ArrayList;

public class UserDetailInfo implements Parcelable {

    // 金币数量
    private int coins;

    /**
     * CardFragment sets this to true when a SayHiInfo event names this user's id.
     */
    private boolean sayHi;

    private boolean onlineStatus;

    // 用户基本信息
    private AppUserInfo baseInfo;

    // 相册列表
    private ArrayList<AlbumInfo> albumInfos;

    /**
     * Profile entries that carry a code. CardFragment matches these codes against MatureDataID ids
     * to find unfinished items, and a missing list counts as every item unfinished.
     */
    private ArrayList<ProfileDetailInfo> profileDetailInfos;

    /**
     * Holds the looking-for and self-introduction texts. CardFragment checks these after the
     * profile fields are complete.
     */
    private ExtraIntroduceInfo extraIntroduceInfo;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(coins);
        // Booleans are stored as single bytes, 1 for true and 0 for false.
        dest.writeByte(sayHi ? (byte) 1 : (byte) 0);
        dest.writeByte(onlineStatus ? (byte) 1 : (byte) 0);
        dest.writeParcelable(baseInfo, flags);
        // writeTypedList writes a marker for a null list, so createTypedArrayList on the read side
        // restores null rather than an empty list.
        dest.writeTypedList(albumInfos);
        dest.writeTypedList(profileDetailInfos);
        dest.writeParcelable(extraIntroduceInfo,flags);
    }

    /**
     * Reached through CREATOR. The read order must mirror writeToParcel field for field, or every
     * later value is misread.
     */
    protected UserDetailInfo(Parcel in) {
        coins = in.readInt();
        sayHi = in.readByte() != 0;
        onlineStatus = in.readByte() != 0;
        // The AppUserInfo class loader lets the nested base info, including its own parcelables,
        // be rebuilt.
        baseInfo = in.readParcelable(AppUserInfo.class.getClassLoader());
        albumInfos = in.createTypedArrayList(AlbumInfo.CREATOR);
        profileDetailInfos  = in.createTypedArrayList(ProfileDetailInfo.CREATOR);
        extraIntroduceInfo = in.readParcelable(ExtraIntroduceInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserDetailInfo> CREATOR = new Parcelable.Creator<UserDetailInfo>() {
        @Override
        public UserDetailInfo createFromParcel(Parcel in) {
            return new UserDetailInfo(in);
        }

        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }
    };

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public boolean isSayHi() {
        return sayHi;
    }

    public void setSayHi(boolean sayHi) {
        this.sayHi = sayHi;
    }

    public AppUserInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(AppUserInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public ArrayList<AlbumInfo> getAlbumInfos() {
        return albumInfos;
    }

    public void setAlbumInfos(ArrayList<AlbumInfo> albumInfos) {
        this.albumInfos = albumInfos;
    }

    public ArrayList<ProfileDetailInfo> getProfileDetailInfos() {
        return profileDetailInfos;
    }

    public void setProfileDetailInfos(ArrayList<ProfileDetailInfo> profileDetailInfos) {
        this.profileDetailInfos = profileDetailInfos;
    }

    public ExtraIntroduceInfo getExtraIntroduceInfo() {
        return extraIntroduceInfo;
    }

    public void setExtraIntroduceInfo(ExtraIntroduceInfo extraIntroduceInfo) {
        this.extraIntroduceInfo = extraIntroduceInfo;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
