package com.elvirio.main.entity;

/**
 * Access token reply of the face service.
 */
public class BaiDuAuthInfo {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
