/*
 * Pairs a main tab type with a count, which the constructor's parameter note describes as the
 * red-dot badge number; the constructor sets both fields and the setters can replace either one.
 */
package com.elvirio.library.event;

import com.elvirio.library.entity.MainTabType;

public class MainNotifyInfo {

    private MainTabType tabType;

    private int count;

    /**
     * @param count 红点数字
     */
    public MainNotifyInfo(MainTabType tabType, int count) {
        this.tabType = tabType;
        this.count = count;
    }

    public MainTabType getTabType() {
        return tabType;
    }

    public void setTabType(MainTabType tabType) {
        this.tabType = tabType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
