/* Stand-in for the Google Play billing library: one purchase the store's account holds. */
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;

public final class Purchase {
    private final JSONObject data;
    private final String signature;
    /** The catalog type of the product (not part of the purchase's JSON). */
    final String type;

    Purchase(JSONObject data, String signature, String type) {
        this.data = data;
        this.signature = signature;
        this.type = type;
    }

    public String getOriginalJson() {
        return data.toString();
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return data.optString("orderId");
    }

    public String getSku() {
        return data.optString("productId");
    }

    public String getPurchaseToken() {
        return data.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return data.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return data.optBoolean("acknowledged");
    }

    /**
     * Changes this object in place, so every holder sees the acknowledgement; the library's
     * purchases never change and must be queried again.
     */
    void acknowledge() {
        try {
            data.put("acknowledged", true);
        } catch (org.json.JSONException ignored) {
        }
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
