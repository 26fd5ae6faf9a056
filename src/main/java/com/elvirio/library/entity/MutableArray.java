/*
 * Holds an id, a key and an optional dictionary string on top of BaseInfo, and is Parcelable so it
 * can travel between Android components. The two-argument constructor leaves dictionary null.
 * Parceling writes and reads the three strings in the same order after the base fields, so a null
 * dictionary comes back null.
 */
package com.elvirio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MutableArray extends BaseInfo {

    private String id;
    private String key;
    private String dictionary;

    public MutableArray(String id, String key) {
        this.id = id;
        this.key = key;
    }

    public MutableArray(String id, String key, String dictionary) {
        this.id = id;
        this.key = key;
        this.dictionary = dictionary;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDictionary() {
        return dictionary;
    }

    public void setDictionary(String dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * The order id, key, dictionary must match writeToParcel exactly. Otherwise values shift into
     * the wrong fields.
     */
    public MutableArray(Parcel in) {
        super(in);
        id = in.readString();
        key = in.readString();
        dictionary = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.key);
        dest.writeString(this.dictionary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MutableArray> CREATOR = new Parcelable.Creator<MutableArray>() {
        @Override
        public MutableArray createFromParcel(Parcel source) {
            return new MutableArray(source);
        }

        @Override
        public MutableArray[] newArray(int size) {
            return new MutableArray[size];
        }
    };
}
