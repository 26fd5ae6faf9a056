/*
 * Holds the count of new likes as a plain value with a getter and setter.
 */
package com.elvirio.contacts.entity;

public class ContactsStatisticInfo {

    private int likeNewNum;

    public int getLikeNewNum() {
        return likeNewNum;
    }

    public void setLikeNewNum(int likeNewNum) {
        this.likeNewNum = likeNewNum;
    }
}
