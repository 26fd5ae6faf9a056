package com.torvolor.date.video.chat.entity;

/**
 * Reply of the version check: whether the update is forced, and where the package is.
 */
public class VersionInfo {

    private boolean forceUpdate;
    private String url;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUrl() {
        return url;
    }
}
