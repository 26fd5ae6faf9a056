package com.elvirio.sign.entity;

/**
 * Login request: the identity (email or device id), its type, and the e-mailed code. openId and
 * nickName go on to registration when the server does not know the identity yet.
 */
public class FireBaseInfo {

    private String idToken;
    private String openId;
    private String nickName;
    private int identityType;
    private int code;

    public FireBaseInfo(String idToken, String openId, int identityType) {
        this.idToken = idToken;
        this.openId = openId;
        this.identityType = identityType;
    }

    public FireBaseInfo(String idToken, int identityType) {
        this.idToken = idToken;
        this.identityType = identityType;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getIdentityType() {
        return identityType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
