package com.elvirio.library.entity;

/**
 * A page for the web screen, passed to it as JSON.
 */
public class WebInfo {

    private String title;
    private String url;

    public WebInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
