package com.torvolor.date.video.chat.entity;

/**
 * One picked dictionary entry for display: its code, name, optional attribution and the title of
 * its dictionary.
 */
public class SMutableArray {

    private String code;
    private String key;
    private String attribution;
    private String title;

    public SMutableArray(String code, String key, String attribution, String title) {
        this.code = code;
        this.key = key;
        this.attribution = attribution;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getAttribution() {
        return attribution;
    }
}
