package com.elvirio.main.event;

/**
 * Event carrying a new push (FCM) token, fixed once constructed.
 */
public class FcmTokenInfo {

    private String token;

    public FcmTokenInfo(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
