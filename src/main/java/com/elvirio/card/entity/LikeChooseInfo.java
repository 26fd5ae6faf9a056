/*
 * A Parcelable value that pairs a user id with a like flag and can also carry gender, nickname and
 * avatar URL. writeToParcel and the protected Parcel constructor are mirror images and must use
 * the same field order: gender, userId, likeFlag as a byte, nickName, avatarUrl. CREATOR is how
 * the platform rebuilds instances from that stream. toString reports only the id and the flag.
 */
package com.elvirio.card.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class LikeChooseInfo implements Parcelable {

    private String userId;
    private boolean likeFlag;
    private int gender;
    private String nickName, avatarUrl;

    /**
     * The optional fields keep their defaults here: gender 0, nickName and avatarUrl null.
     */
    public LikeChooseInfo(String userId, boolean likeFlag) {
        this.userId = userId;
        this.likeFlag = likeFlag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @NonNull
    @Override
    public String toString() {
        return "userId=" + this.userId + "--likeFlag=" + this.likeFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reordering any write here without the same change at the constructor would read fields
        // into the wrong members.
        dest.writeInt(this.gender);
        dest.writeString(this.userId);
        // The boolean is stored as 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.likeFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.nickName);
        dest.writeString(this.avatarUrl);
    }

    protected LikeChooseInfo(Parcel in) {
        this.gender = in.readInt();
        this.userId = in.readString();
        this.likeFlag = in.readByte() != 0;
        this.nickName = in.readString();
        this.avatarUrl = in.readString();
    }

    /**
     * Parcelable requires this public static field; createFromParcel delegates to the protected
     * constructor.
     */
    public static final Creator<LikeChooseInfo> CREATOR = new Creator<LikeChooseInfo>() {
        @Override
        public LikeChooseInfo createFromParcel(Parcel source) {
            return new LikeChooseInfo(source);
        }

        @Override
        public LikeChooseInfo[] newArray(int size) {
            return new LikeChooseInfo[size];
        }
    };
}
