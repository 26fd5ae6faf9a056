package com.elvirio.pay.entity;

/**
 * One store purchase (coins, boosts or a sale).
 */
public class BoostOrderInfo {

    private String purchaseToken;
    private String orderId;
    private String productId;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
