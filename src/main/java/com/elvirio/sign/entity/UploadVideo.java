/*
 * Holds a video url set by the constructor; fileSize stays zero.
 */
package com.elvirio.sign.entity;

public class UploadVideo {

    int fileSize;
    String url;

    public UploadVideo(String url) {
        this.url = url;
    }
}
