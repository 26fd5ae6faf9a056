package com.elvirio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable base of the entities. It carries no fields, so subclasses write theirs after
 * super.writeToParcel and read them after super(in).
 */
public class BaseInfo implements Parcelable {

    public BaseInfo() {
    }

    protected BaseInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
