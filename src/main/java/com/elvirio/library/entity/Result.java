package com.elvirio.library.entity;

/**
 * Reply of one request, built by the network layer. tag is the presenter method name the views
 * dispatch on; code stays 0 when the reply had none, so code checks fail for failures.
 */
public class Result {

    private String tag;
    private boolean success;
    private int code;
    private String message;
    private String data;

    public Result(String tag, boolean success) {
        this.tag = tag;
        this.success = success;
    }

    /**
     * data is the whole reply body when it has no envelope of its own.
     */
    public Result(String tag, boolean success, int code, String data) {
        this.tag = tag;
        this.success = success;
        this.code = code;
        this.data = data;
    }

    public Result(String tag, boolean success, int code, String message, String data) {
        this.tag = tag;
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
