package com.elvirio.library.entity;

/**
 * Temporary upload credentials from the server; accessUrlSuffix is the public address prefix of
 * uploaded objects.
 */
public class AliAuthRes {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private String accessUrlSuffix;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getAccessUrlSuffix() {
        return accessUrlSuffix;
    }
}
