/*
 * A Parcelable pair of a dictionary id and its picked codes, passed between screens as one field.
 * The parcel carries the int code first and then the value string, and the reading constructor
 * must match that order.
 */
package com.torvolor.date.video.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One profile field: code is the dictionary id (MatureDataID), value the comma-joined codes
 * picked from that dictionary, e.g. "3,7".
 */
public class ProfileDetailInfo implements Parcelable {

    private int code;
    private String value;

    /**
     * value is stored as given, with no check that it holds comma-joined codes or is non-null.
     */
    public ProfileDetailInfo(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * Reads the int before the string, matching writeToParcel. Changing either side alone would
     * misread the value.
     */
    protected ProfileDetailInfo(Parcel in) {
        code = in.readInt();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProfileDetailInfo> CREATOR = new Parcelable.Creator<ProfileDetailInfo>() {
        @Override
        public ProfileDetailInfo createFromParcel(Parcel in) {
            return new ProfileDetailInfo(in);
        }

        @Override
        public ProfileDetailInfo[] newArray(int size) {
            return new ProfileDetailInfo[size];
        }
    };
}
