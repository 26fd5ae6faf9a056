package com.elvirio.main.entity;

/**
 * Face detection result: how many faces the photo shows.
 */
public class FaceInfo {

    private int face_num;

    public int getFace_num() {
        return face_num;
    }
}
