package com.torvolor.date.video.chat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Photos shown while a random match is searched for.
 */
public class UserPreviewInfo implements Serializable {

    private List<String> urlList;

    public List<String> getUrlList() {
        return urlList;
    }
}
