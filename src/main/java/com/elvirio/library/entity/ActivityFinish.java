/*
 * Holds the parameters of a request to finish activities: a finish-all flag, a single activity
 * simple name, or a finish-all flag with a filter name. Each constructor sets only its own fields
 * and leaves the rest null or false. The code that receives the request decides how they combine.
 */
package com.elvirio.library.entity;

public class ActivityFinish {

    //所有的Activity都销毁
    private boolean isAllFinish;

    private String activitySimpleName;

    private String filterActivityName;

    public ActivityFinish(boolean isAllFinish) {
        this.isAllFinish = isAllFinish;
    }

    /**
     * Leaves isAllFinish false and filterActivityName null, so only the simple name is set.
     */
    public ActivityFinish(String activitySimpleName) {
        this.activitySimpleName = activitySimpleName;
    }

    public ActivityFinish(boolean isAllFinish, String filterActivityName) {
        this.isAllFinish = isAllFinish;
        this.filterActivityName = filterActivityName;
    }

    public boolean isAllFinish() {
        return isAllFinish;
    }

    public void setAllFinish(boolean allFinish) {
        isAllFinish = allFinish;
    }

    public String getActivitySimpleName() {
        return activitySimpleName;
    }

    public void setActivitySimpleName(String activitySimpleName) {
        this.activitySimpleName = activitySimpleName;
    }

    public String getFilterActivityName() {
        return filterActivityName;
    }

    public void setFilterActivityName(String filterActivityName) {
        this.filterActivityName = filterActivityName;
    }
}
