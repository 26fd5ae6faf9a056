/*
 * Callbacks mirroring the resume, pause and destroy stages of an activity lifecycle.
 */
package com.elvirio.library.listener;

public interface OnActivityListener {
    void onResume();

    void onPause();

    void onDestroy();
}
