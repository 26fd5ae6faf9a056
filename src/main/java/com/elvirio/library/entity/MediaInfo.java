/*
 * Wraps one file path, set at construction and never changed afterwards.
 */
package com.elvirio.library.entity;

/**
 * A picked media file.
 */
public class MediaInfo {

    private String filePath;

    public MediaInfo(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
