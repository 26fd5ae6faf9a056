package com.elvirio.pay.entity;

/**
 * One store subscription purchase.
 */
public class OrderSubInfo {

    private String productId;

    public String getProductId() {
        return productId;
    }
}
