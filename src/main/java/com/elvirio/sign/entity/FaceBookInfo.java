/*
 * Holds a Facebook account's id, email and nickname. All three are set only in the constructor and
 * read back through getters, since the class has no setters.
 */
package com.elvirio.sign.entity;

public class FaceBookInfo{

    private String fbId;
    private String email;
    private String nickName;
    public FaceBookInfo(String fbId, String email, String nickName) {
        this.fbId = fbId;
        this.email = email;
        this.nickName = nickName;
    }

    public String getFbId() {
        return fbId;
    }

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }
}
