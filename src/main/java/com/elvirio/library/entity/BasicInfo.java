/*
 * Holds user profile data on top of LocationInfo, with a generic preference type T. It parcels the
 * profile strings and gender after the location fields. It also gives a trimmed nickname and a
 * square resized avatar URL, and has constructors for partial profiles. The preference object is
 * neither written to nor read from the parcel, so it is null on an unparceled copy.
 */
package com.elvirio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.library.utils.StringUtils;

public class BasicInfo<T extends BasePreferenceInfo> extends LocationInfo {

    private String userId;
    private int gender;
    private String identity;
    private String nickName;
    private String avatar;
    private String credential;
    private String birthday;
    protected T preference;

    public BasicInfo() {
    }

    public BasicInfo(String identity) {
        this.identity = identity;
    }

    public BasicInfo(String identity, String nickName) {
        this.identity = identity;
        this.nickName = nickName;
    }

    /**
     * Arguments reach LocationInfo in a different order from this parameter list: latitude and
     * longitude first, then acquire time, user agent and ip.
     */
    public BasicInfo(String acquireTime, String userAgent, String ip, double latitude, double longitude) {
        super(latitude, longitude, acquireTime, userAgent, ip);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }


    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Null or empty nicknames are returned as stored. Others lose leading and trailing whitespace,
     * so ' abc ' reads as 'abc' while the field keeps the spaces.
     */
    public String getNickName() {
        if (StringUtils.isEmpty(nickName))
            return nickName;
        else
            return nickName.trim();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Applies the same resize suffix as AlbumInfo to the avatar. Avatar p.png with size 100 gives
     * p.png?x-oss-process=image/resize,m_fixed,h_100,w_100. A null or empty avatar comes back
     * unchanged.
     */
    public String getCropUrl(int size) {
        if (!StringUtils.isEmpty(avatar)) {
            return avatar + "?x-oss-process=image/resize,m_fixed,h_" + size + ",w_" + size;
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public T getPreference() {
        return preference;
    }

    public void setPreference(T preference) {
        this.preference = preference;
    }


    /**
     * The read order must mirror writeToParcel: location fields first, then userId, avatar,
     * nickName, gender, identity, credential and birthday.
     */
    public BasicInfo(Parcel in) {
        super(in);
        userId = in.readString();
        avatar = in.readString();
        nickName = in.readString();
        gender = in.readInt();
        identity = in.readString();
        credential = in.readString();
        birthday = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.userId);
        dest.writeString(this.avatar);
        dest.writeString(this.nickName);
        dest.writeInt(this.gender);
        dest.writeString(this.identity);
        dest.writeString(this.credential);
        dest.writeString(this.birthday);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The creator is raw-typed. Rebuilt objects carry no type argument, and their preference stays
     * null.
     */
    public static final Parcelable.Creator<BasicInfo> CREATOR = new Parcelable.Creator<BasicInfo>() {
        @Override
        public BasicInfo createFromParcel(Parcel source) {
            return new BasicInfo<>(source);
        }

        @Override
        public BasicInfo[] newArray(int size) {
            return new BasicInfo[size];
        }
    };
}
