/*
 * Stand-in for the Samsung in-app purchase library's helper (IapHelper, with the constants it
 * has from HelperDefine). Products come from the catalog file billing/catalog.json shipped with
 * the stand-ins; a payment answers unpaid (cancelled) unless a test's own call to payNextPurchase()
 * says the next one is paid. A paid product is owned, and can't be bought again, until its purchase
 * is consumed. Listeners are called on the main thread.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapHelper {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_COMMON = -1002;
    public static final int IAP_ERROR_ALREADY_PURCHASED = -1003;

    public enum OperationMode { OPERATION_MODE_PRODUCTION, OPERATION_MODE_TEST, OPERATION_MODE_TEST_FAILURE }

    private static final IapHelper self = new IapHelper();
    /** Purchase id to item id, for every paid purchase not yet consumed. */
    private static final Map<String, String> owned = new HashMap<>();
    private static boolean nextPaid;

    private final Handler main = new Handler(Looper.getMainLooper());

    /** Test hook: the next payment answers paid. */
    public static synchronized void payNextPurchase() {
        nextPaid = true;
    }

    public static IapHelper getInstance(Context context) {
        return self;
    }

    public void setOperationMode(OperationMode mode) {
        // Only logged: the mode changes nothing here, unlike Samsung IAP, where test mode answers
        // every request with success and test-failure mode with failure.
        Log.d("IapHelper", "operation mode " + mode);
    }

    /** The catalog's products among the comma-separated ids. */
    public void getProductsDetails(String productIds, final OnGetProductsDetailsListener listener) {
        final ArrayList<ProductVo> found = new ArrayList<>();
        List<String> ids = Arrays.asList(productIds.split(","));
        try {
            JSONArray catalog = BillingClient.catalog();
            for (int i = 0; i < catalog.length(); i++)
                if (ids.contains(catalog.getJSONObject(i).optString("productId")))
                    found.add(new ProductVo(catalog.getJSONObject(i)));
        } catch (Exception e) {
            throw new IllegalStateException("billing catalog: " + e);
        }
        main.post(() -> listener.onGetProducts(new ErrorVo(IAP_ERROR_NONE, ""), found));
    }

    public void startPayment(String itemId, String passThroughParam, final OnPaymentListener listener) {
        final ErrorVo error;
        PurchaseVo purchase = null;
        synchronized (IapHelper.class) {
            if (owned.containsValue(itemId)) {
                error = new ErrorVo(IAP_ERROR_ALREADY_PURCHASED, "already purchased");
            } else if (nextPaid) {
                Map<String, String> data = new HashMap<>();
                data.put("itemId", itemId);
                data.put("purchaseId", UUID.randomUUID().toString());
                data.put("passThroughParam", passThroughParam);
                purchase = new PurchaseVo(new JSONObject(data));
                owned.put(purchase.getPurchaseId(), itemId);
                error = new ErrorVo(IAP_ERROR_NONE, "");
            } else {
                error = new ErrorVo(IAP_PAYMENT_IS_CANCELED, "payment canceled");
            }
            nextPaid = false;
        }
        final PurchaseVo paid = purchase;
        main.post(() -> listener.onPayment(error, paid));
    }

    /** Consumes the purchase with this id (the caller passes one). */
    public void consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final boolean consumed;
        synchronized (IapHelper.class) {
            // A comma-separated list is looked up here as one id, so nothing matches; Samsung IAP
            // consumes each listed purchase.
            consumed = owned.remove(purchaseIds) != null;
        }
        main.post(() -> listener.onConsumePurchasedItems(consumed ? new ErrorVo(IAP_ERROR_NONE, "")
                : new ErrorVo(IAP_ERROR_COMMON, "not owned: " + purchaseIds)));
    }
}
