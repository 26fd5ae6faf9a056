/*
 * A Parcelable holder for the profile's two free-text answers, so they can travel in intents and
 * bundles. Parceling writes and reads lookingFor first and introduceMyself second, and the two
 * sides must keep that order.
 */
package com.torvolor.date.video.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's own words: what they are looking for and about themselves.
 */
public class ExtraIntroduceInfo implements Parcelable {

    private String lookingFor;
    private String introduceMyself;

    /**
     * Leaves both texts null until they are filled in some other way, since this class has no
     * setters.
     */
    public ExtraIntroduceInfo() {
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public String getIntroduceMyself() {
        return introduceMyself;
    }

    /**
     * Reads in the same order writeToParcel writes. Swapping one side alone would swap the two
     * texts. Null strings survive the trip as null.
     */
    protected ExtraIntroduceInfo(Parcel in) {
        lookingFor = in.readString();
        introduceMyself = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lookingFor);
        dest.writeString(introduceMyself);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ExtraIntroduceInfo> CREATOR = new Parcelable.Creator<ExtraIntroduceInfo>() {
        @Override
        public ExtraIntroduceInfo createFromParcel(Parcel in) {
            return new ExtraIntroduceInfo(in);
        }

        @Override
        public ExtraIntroduceInfo[] newArray(int size) {
            return new ExtraIntroduceInfo[size];
        }
    };
}
