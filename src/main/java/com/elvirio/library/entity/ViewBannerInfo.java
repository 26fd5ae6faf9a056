package com.elvirio.library.entity;

/**
 * One banner page: an icon resource, a title and a description.
 */
public class ViewBannerInfo {

    private int resId;
    private String title;
    private String desc;

    public ViewBannerInfo(int resId, String title, String desc) {
        this.resId = resId;
        this.title = title;
        this.desc = desc;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
