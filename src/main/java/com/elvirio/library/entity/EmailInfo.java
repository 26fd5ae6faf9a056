/*
 * Holds one cached email, set only through the constructor; id is stored but has no getter, so
 * only subject and content are read.
 */
package com.elvirio.library.entity;

/**
 * One row of the EmailCache table.
 */
public class EmailInfo {

    private int id;
    private String subject;
    private String content;

    public EmailInfo(int id, String subject, String content) {
        this.id = id;
        this.subject = subject;
        this.content = content;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }
}
