/*
 * Read-only record of a product's prices, flags and coin count; it declares no constructor or
 * setters, so its fields keep their defaults unless filled from outside the class.
 */
package com.elvirio.library.entity;

import java.io.Serializable;

/**
 * A product offered for sale. productId is the store SKU; productType 2 is a subscription (VIP),
 * 4 an in-app coin pack.
 */
public class ProductOutInfo implements Serializable {

    private String productId;
    private int productType;
    private boolean freeFlag;
    private boolean recommendedFlag;
    /**
     * Prices and the discount percentage are kept as text as given and are never parsed here.
     */
    private String discountPrice;
    private String discountPercentage;
    private String originalPrice;
    private int coins;

    public String getProductId() {
        return productId;
    }

    public int getProductType() {
        return productType;
    }

    public boolean isFreeFlag() {
        return freeFlag;
    }

    public boolean isRecommendedFlag() {
        return recommendedFlag;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public int getCoins() {
        return coins;
    }
}
