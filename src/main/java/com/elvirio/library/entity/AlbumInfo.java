/*
 * Describes one album photo by remote URL, id, title and two flags, and can be passed between
 * Android components as a Parcelable. Reading and writing a parcel follow the same field order
 * after BaseInfo's own fields. getCropUrl derives a square resized image URL from the stored one.
 */
package com.elvirio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.library.utils.StringUtils;

public class AlbumInfo extends BaseInfo {
    private String url;//远程url
    private boolean mainFlag;//是否设置成主头像
    private String id;
    private String title;
    private boolean examFlag;


    /**
     * Appends an OSS image-processing query for a fixed size-by-size square. For url a.jpg and
     * size 200 the result is a.jpg?x-oss-process=image/resize,m_fixed,h_200,w_200. A null or empty
     * url is returned unchanged.
     */
    public String getCropUrl(int size) {
        if (!StringUtils.isEmpty(url)) {
            return url + "?x-oss-process=image/resize,m_fixed,h_" + size + ",w_" + size;
        }
        return url;
    }


    public boolean isMainFlag() {
        return mainFlag;
    }

    public void setMainFlag(boolean mainFlag) {
        this.mainFlag = mainFlag;
    }

    public boolean isExamFlag() {
        return examFlag;
    }

    public void setExamFlag(boolean examFlag) {
        this.examFlag = examFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Must read in the order writeToParcel writes: base fields, then id, url and title, then each
     * flag as one byte. Any nonzero byte means true.
     */
    public AlbumInfo(Parcel in) {
        super(in);
        id = in.readString();
        url = in.readString();
        title = in.readString();
        mainFlag = in.readByte() != 0;
        examFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeByte((byte) (this.mainFlag ? 1 : 0));
        dest.writeByte((byte) (this.examFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild an AlbumInfo from a parcel. It delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AlbumInfo> CREATOR = new Parcelable.Creator<AlbumInfo>() {
        @Override
        public AlbumInfo createFromParcel(Parcel source) {
            return new AlbumInfo(source);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };
}
