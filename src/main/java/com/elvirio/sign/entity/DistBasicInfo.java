/*
 * Extends BasicInfo with an identity type and an open id, and carries both through an Android
 * Parcel together with the inherited preference object. The Parcel constructor reads in exactly
 * the order writeToParcel writes: the superclass part first, then identityType, then openId, then
 * preference. Changing the order on one side only would misalign every later field. CREATOR
 * rebuilds instances through the Parcel constructor, so a DistBasicInfo survives being passed as a
 * fragment argument or intent extra.
 */
package com.elvirio.sign.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.library.entity.BasePreferenceInfo;
import com.elvirio.library.entity.BasicInfo;

public class DistBasicInfo extends BasicInfo<BasePreferenceInfo> {


    private int identityType;
    private String openId;

    public DistBasicInfo() {
    }

    public DistBasicInfo(String social, int identityType) {
        super(social);
        this.identityType = identityType;
    }

    public DistBasicInfo(String social, String name, int identityType) {
        super(social, name);
        this.identityType = identityType;
    }

    public DistBasicInfo(String social, String name, String openId, int identityType) {
        super(social, name);
        this.openId = openId;
        this.identityType = identityType;
    }

    public DistBasicInfo(Parcel in) {
        super(in);
        identityType = in.readInt();
        openId = in.readString();
        // preference is an inherited field that super(in) does not restore here. It is read with
        // the BasePreferenceInfo class loader, and a null written by writeToParcel comes back as
        // null.
        preference = in.readParcelable(BasePreferenceInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(identityType);
        dest.writeString(openId);
        // Must stay the last write so it matches the last read in the Parcel constructor.
        dest.writeParcelable(preference, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }


    public static final Parcelable.Creator<DistBasicInfo> CREATOR = new Parcelable.Creator<DistBasicInfo>() {
        @Override
        public DistBasicInfo createFromParcel(Parcel in) {
            return new DistBasicInfo(in);
        }

        @Override
        public DistBasicInfo[] newArray(int size) {
            return new DistBasicInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the flattened data holds no file descriptors.
        return 0;
    }
}
