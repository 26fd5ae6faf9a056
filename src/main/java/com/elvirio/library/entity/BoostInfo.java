/*
 * Holds a boost state: how many boosts remain, how long one lasts and when the current one
 * started. It can be parcelled after BaseInfo's fields. The start date is stored raw and converted
 * only when it is read.
 */
package com.elvirio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;

public class BoostInfo extends BaseInfo {
    private int remainingTimes;
    private int boostDuration;
    private String boostStartDate;


    public BoostInfo(int remainingTimes, int boostDuration) {
        this.remainingTimes = remainingTimes;
        this.boostDuration = boostDuration;
    }

    public int getRemainingTimes() {
        return remainingTimes;
    }

    public void setRemainingTimes(int remainingTimes) {
        this.remainingTimes = remainingTimes;
    }

    public int getBoostDuration() {
        return boostDuration;
    }

    public void setBoostDuration(int boostDuration) {
        this.boostDuration = boostDuration;
    }

    /**
     * Non-empty dates pass through Tools.transformTime on every read, while null or empty ones
     * come back unchanged. Because the setter stores the raw string, a get after a set can differ
     * from the value set.
     */
    public String getBoostStartDate() {
        if (!StringUtils.isEmpty(boostStartDate))
            return Tools.transformTime(boostStartDate);
        else
            return boostStartDate;
    }

    public void setBoostStartDate(String boostStartDate) {
        this.boostStartDate = boostStartDate;
    }


    /**
     * Reads duration, then remaining count, then start date, which is the reverse of the
     * constructor's first two arguments. This order must stay identical to writeToParcel.
     */
    public BoostInfo(Parcel in) {
        super(in);
        boostDuration = in.readInt();
        remainingTimes = in.readInt();
        boostStartDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.boostDuration);
        dest.writeInt(this.remainingTimes);
        dest.writeString(this.boostStartDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BoostInfo> CREATOR = new Parcelable.Creator<BoostInfo>() {
        @Override
        public BoostInfo createFromParcel(Parcel source) {
            return new BoostInfo(source);
        }

        @Override
        public BoostInfo[] newArray(int size) {
            return new BoostInfo[size];
        }
    };
}
