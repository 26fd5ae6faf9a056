/*
 * Adds a main tab number to the child tab holder. Constructors without a child tab set it to 0,
 * and the two-argument form takes the child first, then the main tab.
 */
package com.elvirio.library.entity;

public class NotifyMainTabInfo extends NotifyChildTabInfo {

    private int mainTab;

    public NotifyMainTabInfo() {
        super(0);
    }

    public NotifyMainTabInfo(int mainTab) {
        super(0);
        this.mainTab = mainTab;
    }

    public NotifyMainTabInfo(int childTab, int mainTab) {
        super(childTab);
        this.mainTab = mainTab;
    }

    public int getMainTab() {
        return mainTab;
    }

    public void setMainTab(int mainTab) {
        this.mainTab = mainTab;
    }
}
