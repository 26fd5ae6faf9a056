/*
 * Key and value fixed at construction, with no setters; neither is checked, so either may be null.
 */
package com.elvirio.library.entity;

/**
 * One request header.
 */
public class HeaderParam {

    private String key;
    private String value;

    public HeaderParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
