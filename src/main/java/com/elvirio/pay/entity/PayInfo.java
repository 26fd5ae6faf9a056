package com.elvirio.pay.entity;

/**
 * Details of one store product, as the billing service lists them. price_amount_micros_subs keeps
 * the full subscription price when price_amount_micros is replaced by the introductory price.
 */
public class PayInfo {

    private String productId;
    private String type;
    private String description;
    private long price_amount_micros;
    private long price_amount_micros_subs;
    private long introductoryPriceAmountMicros;
    private String price_currency_code;

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }

    public void setPrice_amount_micros(long price_amount_micros) {
        this.price_amount_micros = price_amount_micros;
    }

    public long getPrice_amount_micros_subs() {
        return price_amount_micros_subs;
    }

    public void setPrice_amount_micros_subs(long price_amount_micros_subs) {
        this.price_amount_micros_subs = price_amount_micros_subs;
    }

    public long getIntroductoryPriceAmountMicros() {
        return introductoryPriceAmountMicros;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }
}
