/*
 * Carries a single child tab number, set at construction and changeable later.
 */
package com.elvirio.library.entity;

public class NotifyChildTabInfo {

    private int childTab;

    public NotifyChildTabInfo(int childTab) {
        this.childTab = childTab;
    }

    public int getChildTab() {
        return childTab;
    }

    public void setChildTab(int childTab) {
        this.childTab = childTab;
    }
}
