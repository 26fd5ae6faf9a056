/*
 * Value holder for one plan option on the upgrade page. The constructor sets all eight fields once
 * and only getters read them back. Only month is an int; coins, prices and week are kept as
 * display-ready strings.
 */
package com.elvirio.pay.entity;

/**
 * 用户升级页面信息
 */
public class UpgradeInfo {
    //1:显示价格的月数
    private int month;
    //2:coins
    private String coins;
    //3:显示价格的月数的文本
    private String monthTxt;
    //4:标签
    private String tag;
    //5:优惠
    private String offer;
    //6:周,每周费用
    private String week;
    //7:原平均价格
    private String originalAveragePrice;
    //8:平均价格
    private String averagePrice;

    /**
     * Argument order differs from field order: week is the last parameter, after
     * originalAveragePrice and averagePrice, so callers must pass it at the end.
     */
    public UpgradeInfo(int month, String coins, String monthTxt,String tag, String offer, String originalAveragePrice, String averagePrice, String week) {
        this.month = month;
        this.coins = coins;
        this.monthTxt = monthTxt;
        this.tag = tag;
        this.offer = offer;
        this.week = week;
        this.originalAveragePrice = originalAveragePrice;
        this.averagePrice = averagePrice;
    }

    public String getCoins() {
        return coins;
    }

    public String getWeek() {
        return week;
    }

    public int getMonth() {
        return month;
    }

    public String getMonthTxt() {
        return monthTxt;
    }

    public String getTag() {
        return tag;
    }

    public String getOffer() {
        return offer;
    }

    public String getOriginalAveragePrice() {
        return originalAveragePrice;
    }

    public String getAveragePrice() {
        return averagePrice;
    }

}
