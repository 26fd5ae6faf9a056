/*
 * Carries the user's preference filter as two strings and moves them through an Android Parcel,
 * with BaseInfo's own fields written and read first.
 */
package com.elvirio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whom the user wants to see: gender "1" women, "2" men, anything else both; ageRange is the
 * comma-joined age codes of the dictionary.
 */
public class BasePreferenceInfo extends BaseInfo {

    private String gender;
    private String ageRange;

    public BasePreferenceInfo() {
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    /**
     * Reads the two strings in the order writeToParcel writes them, after super(in) has consumed
     * the BaseInfo fields; changing the order on one side alone would swap gender and ageRange.
     */
    protected BasePreferenceInfo(Parcel in) {
        super(in);
        gender = in.readString();
        ageRange = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(gender);
        dest.writeString(ageRange);
    }

    /**
     * Rebuilds an instance from a parcel through the protected constructor.
     */
    public static final Parcelable.Creator<BasePreferenceInfo> CREATOR = new Parcelable.Creator<BasePreferenceInfo>() {
        @Override
        public BasePreferenceInfo createFromParcel(Parcel source) {
            return new BasePreferenceInfo(source);
        }

        @Override
        public BasePreferenceInfo[] newArray(int size) {
            return new BasePreferenceInfo[size];
        }
    };
}
