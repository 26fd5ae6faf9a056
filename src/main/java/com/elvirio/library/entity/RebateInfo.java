/*
 * Holds one rebate number and parcels it after BaseInfo's fields; with no setter, rebate is filled
 * only from a parcel or from outside the class.
 */
package com.elvirio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's sale rebate; 0 or 10 means no sale.
 */
public class RebateInfo extends BaseInfo {

    private int rebate;

    public int getRebate() {
        return rebate;
    }

    /**
     * Reads the int right after super(in), matching the order writeToParcel uses.
     */
    protected RebateInfo(Parcel in) {
        super(in);
        rebate = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(rebate);
    }

    public static final Parcelable.Creator<RebateInfo> CREATOR = new Parcelable.Creator<RebateInfo>() {
        @Override
        public RebateInfo createFromParcel(Parcel source) {
            return new RebateInfo(source);
        }

        @Override
        public RebateInfo[] newArray(int size) {
            return new RebateInfo[size];
        }
    };
}
