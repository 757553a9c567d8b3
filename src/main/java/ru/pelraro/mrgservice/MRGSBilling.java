/*
 * Holds the one billing implementation chosen by createInstance, together with the behaviour
 * shared by all stores. The convenience forms of getProductsInfo and buyItem reduce to
 * requestProductsInfoWithRequest and the three-argument buyItem, which each store implements.
 * putDeveloperPayload stores, per SKU, the payload and the user current at that moment; the
 * getters read it back as a JSON payload, as the raw value or as the buying user.
 * productsOnVerification tracks the SKUs whose receipt awaits requestSuccess or requestFail.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsRequest;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankPurchaseRequest;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * In-app purchases through the store named by the "billing" option: "google", "huawei" or
 * "samsung". Each purchase's receipt is checked by the server; its answer comes back through
 * MRGSBillingModule as requestSuccess or requestFail. Operations a store does not have are logged
 * and do nothing.
 */
public abstract class MRGSBilling {

    /**
     * The type given to every product that getProductsInfo receives as a bare SKU.
     */
    private static final String DEFAULT_PRODUCT_TYPE = "cons";

    /**
     * Guarded by the class lock, as are createInstance, instance and isInstantiated; it stays null
     * until a known billing name is given.
     */
    private static MRGSBilling instance;

    /**
     * SKUs whose receipt is with the server now.
     */
    final Set<String> productsOnVerification = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Per SKU: the developer's payload and the user who started the purchase.
     */
    private final Map<String, String[]> payloads = new HashMap<>();

    static synchronized void createInstance(String billingName) {
        if ("google".equals(billingName)) {
            instance = MRGSGoogleBillingV2.instance();
        } else if ("huawei".equals(billingName)) {
            instance = MRGSHuaweiBilling.instance();
        } else if ("samsung".equals(billingName)) {
            instance = MRGSSamsungIAP.instance();
        } else {
            // An unknown name only logs: any earlier instance stays, and without one instance()
            // keeps returning null.
            MRGSLog.error("MRGSBilling unknown billing: " + billingName);
        }
    }

    public static synchronized MRGSBilling instance() {
        return instance;
    }

    public static synchronized boolean isInstantiated() {
        return instance != null;
    }

    public abstract String getBillingName();

    public abstract void setDelegate(MRGSBillingDelegate delegate);

    public abstract boolean isBillingAvailable(Context context);

    public abstract void requestProductsInfoWithRequest(MRGSBankProductsRequest productsRequest);

    public abstract void buyItem(String productIdentifier, String subscriptionIdentifier, String developerPayload);

    /**
     * The server refused the receipt of sku (or could not be reached).
     */
    abstract void requestFail(int resultCode, String answer, String sku, MRGSMap sendingParams);

    /**
     * The server accepted the receipt of sku.
     */
    abstract void requestSuccess(String answer, String sku, MRGSMap sendingParams);

    /**
     * Loads products that the game names by SKU alone; they are taken as consumables.
     */
    public void getProductsInfo(ArrayList<String> productsIds) {
        // Each SKU is paired with the default type, so "gems_100" becomes ("gems_100", "cons")
        // before it goes through the typed path.
        ArrayList<Pair<String, String>> withTypes = new ArrayList<>();
        for (String sku : productsIds) {
            withTypes.add(new Pair<>(sku, DEFAULT_PRODUCT_TYPE));
        }
        getProductsInfoWithTypes(withTypes);
    }

    public void getProductsInfoWithTypes(ArrayList<Pair<String, String>> productsIdsWithTypes) {
        // The pairs keep their order and any duplicates, and the request is passed to the store
        // even when it is empty.
        MRGSBankProductsRequest productsRequest = new MRGSBankProductsRequest();
        for (Pair<String, String> pair : productsIdsWithTypes) {
            productsRequest.add(pair.first, pair.second);
        }
        requestProductsInfoWithRequest(productsRequest);
    }

    public void getProductsInfoFromPurchaseInfo(ArrayList<MRGSPurchaseItem> products) {
        ArrayList<Pair<String, String>> withTypes = new ArrayList<>();
        for (MRGSPurchaseItem item : products) {
            withTypes.add(new Pair<>(item.getSku(), item.getType()));
        }
        getProductsInfoWithTypes(withTypes);
    }

    /**
     * Only wraps the id; nothing is loaded from the store here.
     */
    public MRGSPurchaseItem getProductInfo(String itemId) {
        return new MRGSPurchaseItem(itemId);
    }

    public void buyItem(String productIdentifier) {
        // The overloads chain down, first with no subscription and then with an empty payload,
        // until they reach the abstract three-argument buyItem.
        buyItem(productIdentifier, null);
    }

    public void buyItem(String productIdentifier, String subscriptionIdentifier) {
        buyItem(productIdentifier, subscriptionIdentifier, "");
    }

    public void buyItem(MRGSPurchaseItem item) {
        // A null item yields a null SKU and an empty payload rather than failing here.
        buyItem(item != null ? item.getSku() : null, null, item != null ? item.getDeveloperPayload() : "");
    }

    public void buyItem(MRGSBankPurchaseRequest purchaseRequest) {
        // An absent payload becomes an empty string.
        buyItem(purchaseRequest.getProductIdentifier(), null, purchaseRequest.getDeveloperPayload().orElse(""));
    }

    public void isBillingAvailable(Context context, MRGSBillingAvailableCallback callback) {
        if (callback != null) {
            // Answers at once with the synchronous check; a null callback gets no answer.
            callback.onAvailable(isBillingAvailable(context));
        }
    }

    public void setDelegateEx(MRGSBillingDelegateEx delegateEx) {
        notSupported("setDelegateEx");
    }

    public void changeItem(String productIdentifier, String oldProductIdentifier, String developerPayload) {
        notSupported("changeItem");
    }

    public void changeItem(String productIdentifier, String oldProductIdentifier, String subscriptionIdentifier, String developerPayload) {
        notSupported("changeItem");
    }

    public void changeItem(MRGSPurchaseItem newItem, MRGSPurchaseItem oldItem) {
        notSupported("changeItem");
    }

    public void restoreTransaction() {
        notSupported("restoreTransaction");
    }

    public void autoRestoreTransactions(boolean autoRestore) {
        notSupported("autoRestoreTransactions");
    }

    public void redeemPromoCode(String promoCode) {
        notSupported("redeemPromoCode");
    }

    public void onResume() {
    }

    public void onPause() {
    }

    private void notSupported(String operation) {
        // Stores that lack an operation inherit these bodies, and each call only writes a verbose
        // log naming the store and the operation.
        MRGSLog.v("MRGSBilling " + getBillingName() + " has no " + operation);
    }

    /*
     - Developer payload
     */

    synchronized void putDeveloperPayload(String sku, String developerPayload) {
        // The current user is captured now, or "" when there is none, so later lookups report who
        // started the purchase even if the user changes. A second call for the same SKU overwrites
        // the first.
        payloads.put(sku, new String[]{developerPayload, MRGSUsers.instance().getCurrentUserIdOptional().orElse("")});
    }

    /**
     * The payload as it travels with the purchase: JSON with the developer's "developerPayload"
     * and the buyer's "userId".
     */
    synchronized Optional<String> getDeveloperPayload(String sku) {
        String[] payload = sku != null ? payloads.get(sku) : null;
        if (payload == null) {
            return Optional.empty();
        }
        // For example, payload "abc" started by user "42" gives developerPayload "abc" and userId
        // "42"; a stored null payload is written as an empty string.
        return Optional.of(MRGSJson.stringWithMap(new MRGSMap()
                .addObject("developerPayload", payload[0] != null ? payload[0] : "")
                .addObject("userId", payload[1])));
    }

    synchronized Optional<String> getOriginalDeveloperPayload(String sku) {
        String[] payload = sku != null ? payloads.get(sku) : null;
        // Unlike getDeveloperPayload, this returns the payload as it was stored; a stored null
        // becomes an empty Optional.
        return payload != null ? Optional.ofNullable(payload[0]) : Optional.<String>empty();
    }

    /**
     * The user who started the purchase of sku, if known.
     */
    synchronized Optional<String> getUserFromDeveloperPayload(String sku) {
        String[] payload = sku != null ? payloads.get(sku) : null;
        // An empty user, which is stored when no user was current, counts as unknown.
        return payload != null && !payload[1].isEmpty() ? Optional.of(payload[1]) : Optional.<String>empty();
    }
}
