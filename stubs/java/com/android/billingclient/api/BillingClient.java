/*
 * Stand-in for the Google Play billing library's client. The store is this device's account:
 * products come from the catalog file billing/catalog.json shipped with the stand-ins; a purchase
 * flow answers unpaid (as if the user left the payment sheet) unless a test's own call to
 * payNextPurchase() says the next one is paid. A paid purchase is then owned and shows in
 * queryPurchases until it is consumed (an owned in-app product's flow answers ITEM_ALREADY_OWNED);
 * acknowledging marks it. Callbacks arrive on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** The purchases the account owns, for every client. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextPaid;
    private static int orders;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the next purchase flow completes as paid. */
    public static synchronized void payNextPurchase() {
        nextPaid = true;
    }

    /** Test hook: the account owns nothing (a test's refused purchases don't reach the next). */
    public static synchronized void resetAccount() {
        owned.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Connects at once and always reports OK; the library's client can report a setup failure or a
     * lost service through onBillingServiceDisconnected, which this one never calls.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No call here checks isReady(), unlike the library, which answers SERVICE_DISCONNECTED before
     * a connection is set up.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        try {
            JSONArray catalog = catalog();
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject product = catalog.getJSONObject(i);
                if (product.optString("type").equals(params.type) && params.skus.contains(product.optString("productId")))
                    found.add(new SkuDetails(product.toString()));
            }
        } catch (Exception e) {
            main.post(() -> responseListener.onSkuDetailsResponse(result(6, "catalog: " + e), null));
            return;
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * Shows no payment screen and ignores the activity; the outcome rests only on
     * payNextPurchase() and what the account already owns.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        final boolean alreadyOwned;
        synchronized (BillingClient.class) {
            alreadyOwned = owned.stream().anyMatch(purchase -> purchase.type.equals(SkuType.INAPP)
                    && purchase.getSku().equals(params.skuDetails.getSku()));
            if (nextPaid && !alreadyOwned) {
                nextPaid = false;
                if (params.oldPurchaseToken != null)
                    owned.remove(find(params.oldPurchaseToken));
                bought.add(newPurchase(params));
                owned.addAll(bought);
            }
        }
        main.post(() -> {
            if (alreadyOwned)
                listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned"), null);
            else if (bought.isEmpty())
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null);
            else
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
        });
        return result(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned)
                if (purchase.type.equals(type))
                    list.add(purchase);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult answer;
        synchronized (BillingClient.class) {
            answer = owned.remove(find(params.purchaseToken)) ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
        }
        main.post(() -> responseListener.onConsumeResponse(answer, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult answer;
        synchronized (BillingClient.class) {
            Purchase purchase = find(params.purchaseToken);
            if (purchase != null)
                purchase.acknowledge();
            answer = purchase != null ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    private static Purchase find(String token) {
        for (Purchase purchase : owned)
            if (purchase.getPurchaseToken().equals(token))
                return purchase;
        return null;
    }

    private static Purchase newPurchase(BillingFlowParams params) {
        JSONObject data = new JSONObject();
        try {
            String token = UUID.randomUUID().toString();
            data.put("orderId", "GPA." + (++orders) + "-" + token.substring(0, 8));
            data.put("productId", params.skuDetails.getSku());
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            data.put("purchaseToken", token);
            data.put("acknowledged", false);
            data.putOpt("obfuscatedAccountId", params.obfuscatedAccountId);
            data.putOpt("obfuscatedProfileId", params.obfuscatedProfileId);
        } catch (org.json.JSONException ignored) {
        }
        // The signature is a hex hash of the JSON, not a store signature, so checking it against
        // the app's public key cannot pass.
        return new Purchase(data, Integer.toHexString(data.toString().hashCode()), params.skuDetails.getType());
    }

    /** The catalog file's products; the HMS stand-in reads it here too. */
    public static JSONArray catalog() throws Exception {
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing/catalog.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONArray(out.toString(StandardCharsets.UTF_8.name()));
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks nothing, unlike the library's builder, which throws when no listener is set or
         * pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
