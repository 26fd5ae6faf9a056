/*
 * Lists the request sources addPhoto, album and feedback.
 */
package com.elvirio.library.entity;

public enum SourceType {
    addPhoto,
    album,//请求相册
    feedback//请求反馈
}
