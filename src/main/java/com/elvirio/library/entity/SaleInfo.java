package com.elvirio.library.entity;

/**
 * Whether a sale is on, and its rebate (0 when none is given).
 */
public class SaleInfo {

    private boolean sale;
    private int rebate;

    public SaleInfo(boolean sale) {
        this.sale = sale;
    }

    public SaleInfo(boolean sale, int rebate) {
        this.sale = sale;
        this.rebate = rebate;
    }

    public boolean isSale() {
        return sale;
    }

    public int getRebate() {
        return rebate;
    }
}
