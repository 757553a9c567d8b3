/*
 * Stand-in for the HMS in-app purchases library (Iap and its client). Products come from the
 * catalog file billing/catalog.json shipped with the stand-ins (price type 2 is a subscription,
 * 0 and 1 are in-app products). A purchase intent opens the store's payment page; the page answers
 * unpaid (cancelled) unless a test's own call to payNextPurchase() says the next one is paid. The
 * page's answer travels back in the result intent. A paid product is owned, and can't be bought
 * again, until consumeOwnedPurchase consumes it.
 */
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Iap {
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final int CANCELED = 60000;
    private static final int NO_PRODUCT = 60001;
    private static final int ORDER_PRODUCT_OWNED = 60051;
    private static final int ORDER_PRODUCT_NOT_OWNED = 60052;
    private static final String ACTION_PAY = "com.huawei.hms.iap.PAY";

    /** Purchase token to product id, for every paid purchase not yet consumed. */
    private static final Map<String, String> owned = new HashMap<>();
    private static boolean nextPaid;
    private static int orders;

    /** Test hook: the next payment page answers paid. */
    public static synchronized void payNextPurchase() {
        nextPaid = true;
    }

    public static Iap getIapClient(Context context) {
        return new Iap();
    }

    /** The catalog entries (JSON) of the asked products of this price type. */
    public List<String> obtainProductInfo(int priceType, List<String> productIds) {
        List<String> found = new ArrayList<>();
        JSONArray catalog = catalog();
        for (int i = 0; i < catalog.length(); i++) {
            JSONObject product = catalog.optJSONObject(i);
            if (productIds.contains(product.optString("productId")) && product.optString("type").equals(priceType == 2 ? "subs" : "inapp"))
                found.add(product.toString());
        }
        return found;
    }

    /** Status 0 with the payment page to open, or an error status (no such product, or owned). */
    public Status createPurchaseIntent(String productId, int priceType, String developerPayload) {
        // Answers at once with a Status, where the HMS client returns a Task completed later.
        if (obtainProductInfo(priceType, java.util.Collections.singletonList(productId)).isEmpty())
            return new Status(NO_PRODUCT, "no product " + productId, null);
        Intent page = new Intent(ACTION_PAY);
        synchronized (Iap.class) {
            if (owned.containsValue(productId))
                return new Status(ORDER_PRODUCT_OWNED, "product owned " + productId, null);
            page.putExtra(EXTRA_RETURN_CODE, nextPaid ? 0 : CANCELED);
            if (nextPaid) {
                JSONObject data = new JSONObject();
                try {
                    String token = UUID.randomUUID().toString();
                    data.put("orderId", "HW." + (++orders) + "-" + token.substring(0, 8));
                    data.put("productId", productId);
                    data.put("kind", priceType);
                    data.put("purchaseToken", token);
                    owned.put(token, productId);
                    data.put("developerPayload", developerPayload);
                } catch (org.json.JSONException ignored) {
                }
                page.putExtra("inAppPurchaseData", data.toString());
                // Only a hex hash of the data, not a signature made with the store's key as in
                // HMS.
                page.putExtra("inAppDataSignature", Integer.toHexString(data.toString().hashCode()));
            }
            nextPaid = false;
        }
        return new Status(0, "", page);
    }

    public Status consumeOwnedPurchase(String purchaseToken) {
        synchronized (Iap.class) {
            return owned.remove(purchaseToken) != null ? new Status(0, "", null)
                    : new Status(ORDER_PRODUCT_NOT_OWNED, "no purchase with this token", null);
        }
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null)
            return new PurchaseResultInfo(null, null);
        return new PurchaseResultInfo(data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    private static JSONArray catalog() {
        try {
            return BillingClient.catalog();
        } catch (Exception e) {
            throw new IllegalStateException("billing catalog: " + e);
        }
    }
}
