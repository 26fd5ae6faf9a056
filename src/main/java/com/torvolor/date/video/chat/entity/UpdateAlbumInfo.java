package com.torvolor.date.video.chat.entity;

import java.util.List;

/**
 * Request body of an album update: the main photo and the other photos.
 */
public class UpdateAlbumInfo {

    private String mainUrl;
    private List<String> urlList;

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }
}
