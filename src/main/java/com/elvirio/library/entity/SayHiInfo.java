/*
 * Records a say-hi state for a user id and a position. The constructor always sets isSayHi to
 * true; only setSayHi can clear it later. The position is kept as given.
 */
package com.elvirio.library.entity;

public class SayHiInfo  {
    private String userId;
    private boolean isSayHi;
    private int position;

    public SayHiInfo(String userId,int position) {
        this.position =position;
        this.isSayHi = true;
        this.userId = userId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSayHi() {
        return isSayHi;
    }

    public void setSayHi(boolean sayHi) {
        isSayHi = sayHi;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
