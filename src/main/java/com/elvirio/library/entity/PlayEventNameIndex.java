/*
 * Pairs an integer index with an event name. Both are fixed at construction, since there are no
 * setters.
 */
package com.elvirio.library.entity;

public class PlayEventNameIndex {
    private int index;
    private String eventName;

    public PlayEventNameIndex(int index, String eventName) {
        this.index = index;
        this.eventName = eventName;
    }

    public int getIndex() {
        return index;
    }


    public String getEventName() {
        return eventName;
    }

}
