/*
 * Stand-in for the Google Play Store's billing service (bound by the intent
 * com.android.vending.billing.InAppBillingService.BIND): nothing can be bought here, so it answers
 * unpaid: product details and buy requests answer RESPONSE_CODE 3 (billing unavailable), owned
 * purchases an empty list. Only test code may switch it to paid; main code never does.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    /**
     * Set by tests only. When paid, every product has details ($0.99), a buy request records a
     * purchase and answers a BUY_INTENT whose intent carries it as INAPP_PURCHASE_DATA (the test
     * returns it as the purchase screen's result), and recorded purchases are owned until consumed.
     */
    public static volatile boolean paid;

    private final Context context;
    private final ArrayList<JSONObject> purchases = new ArrayList<>();

    public BillingServiceStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        if (!paid) {
            result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return result;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            details.add(json("productId", sku, "type", type, "title", sku, "description", sku, "price", "$0.99",
                    "price_amount_micros", 990000L, "price_currency_code", "USD").toString());
        }
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!paid) {
            result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return result;
        }
        String token = UUID.randomUUID().toString();
        JSONObject purchase = json("orderId", "GPA." + token, "packageName", packageName, "productId", sku,
                "purchaseTime", System.currentTimeMillis(), "purchaseState", 0, "developerPayload", developerPayload,
                "purchaseToken", token);
        synchronized (purchases) {
            purchases.add(purchase);
        }
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> owned = new ArrayList<>();
        synchronized (purchases) {
            for (JSONObject purchase : purchases) {
                owned.add(purchase.toString());
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (purchases) {
            for (JSONObject purchase : purchases) {
                if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                    purchases.remove(purchase);
                    return 0;
                }
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
