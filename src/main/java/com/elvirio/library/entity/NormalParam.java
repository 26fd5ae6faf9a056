/*
 * Key and value set once in the constructor and only read back; null arguments are stored as
 * given.
 */
package com.elvirio.library.entity;

/**
 * One query-string parameter.
 */
public class NormalParam {

    private String key;
    private String value;

    public NormalParam(String key, String value) {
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
