package com.elvirio.library.entity;

/**
 * One dictionary row (keyId, title, JSON value) or one region (id as key, name as value).
 */
public class KeyValue {

    private int keyId;
    private String key;
    private String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }
}
