/*
 * Sells products through the Huawei in-app purchase client, on top of the shared store billing
 * state (products, currentSku, delegate, context) kept by MRGSStoreBilling. init must run first,
 * because it sets the context that product lookup and consumption use. Product info is fetched per
 * price type and kept in products, which buyItem then needs: an unknown SKU, no current activity
 * or no known user fails the purchase before the store is asked. After the payment page,
 * onPurchasesUpdated fills in the order id and token and sends the signed purchase data to
 * checkReceipt. consume finishes a purchase by consuming it at the store, then completes or fails
 * it.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsRequest;
import ru.pelraro.mrgservice.huawei.HuaweiBillingProxyActivity;
import ru.pelraro.mrgservice.huawei.HuaweiHelper;
import ru.pelraro.mrgservice.huawei.ParcelableStatus;
import ru.pelraro.mrgservice.utils.MRGSPair;

/**
 * Huawei store billing on HMS IAP. A purchase opens the store's payment page through
 * HuaweiBillingProxyActivity, which hands the page's result to onPurchasesUpdated; a paid
 * purchase's receipt is then checked by the server (MRGSStoreBilling).
 */
public class MRGSHuaweiBilling extends MRGSStoreBilling {

    /**
     * Created lazily; instance() is synchronized, so concurrent first calls share one object.
     */
    private static MRGSHuaweiBilling self;

    public static synchronized MRGSHuaweiBilling instance() {
        if (self == null)
            self = new MRGSHuaweiBilling();
        return self;
    }

    /**
     * Sets the context that requestProductsInfoWithRequest and consume pass to the store client.
     */
    void init(Context context) {
        MRGSLog.v("MRGSHuaweiBilling init");
        this.context = context;
    }

    @Override
    public String getBillingName() {
        return "huawei";
    }

    /**
     * Asks the store per price type; the items keep the requested type.
     */
    @Override
    public void requestProductsInfoWithRequest(MRGSBankProductsRequest productsRequest) {
        MRGSIntegrationCheck.getInstance().loadBankProductsCalled();
        // SKUs are grouped by the store's price type, because one obtainProductInfo call takes one
        // type; for example, three SKUs whose types map to two price types make two store calls.
        Map<Integer, List<String>> byPriceType = new HashMap<>();
        // The requested type for each SKU, put back on each returned item so buyItem can map it to
        // a price type again; for a duplicated SKU the last pair's type wins.
        Map<String, String> types = new HashMap<>();
        for (MRGSPair<String, String> pair : productsRequest.getItems()) {
            types.put(pair.first, pair.second);
            int priceType = HuaweiHelper.productTypeFrom(pair.second);
            if (!byPriceType.containsKey(priceType))
                byPriceType.put(priceType, new ArrayList<String>());
            byPriceType.get(priceType).add(pair.first);
        }
        final ArrayList<MRGSPurchaseItem> validItems = new ArrayList<>();
        for (Map.Entry<Integer, List<String>> entry : byPriceType.entrySet()) {
            // Each returned string is parsed into an item, stored in products under its SKU and
            // added to the list the delegate receives.
            for (String json : Iap.getIapClient(context).obtainProductInfo(entry.getKey(), entry.getValue())) {
                MRGSPurchaseItem item = MRGSPurchaseItem.createWithPurchaseInfo(json);
                item.type = types.get(item.sku);
                products.put(item.sku, item);
                validItems.add(item);
            }
        }
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                // The delegate is told on the UI thread, and nothing is reported when no delegate
                // is set.
                if (delegate.isPresent())
                    delegate.get().loadProductsDidFinished(MRGSHuaweiBilling.this, validItems);
            }
        });
    }

    @Override
    public void buyItem(String productIdentifier, String subscriptionIdentifier, String developerPayload) {
        MRGSIntegrationCheck.getInstance().bankBuyProductCalled();
        // currentSku is recorded before any check, so onPurchasesUpdated can name the product when
        // the store's result gives none.
        currentSku = productIdentifier;
        final MRGSPurchaseItem item = productIdentifier != null ? products.get(productIdentifier) : null;
        final Activity activity = MRGService.instance().getCurrentActivity();
        // The checks run in this order, so an unknown SKU is reported with code 3 even when there
        // is no activity; fail then gets a bare item made from the SKU.
        if (item == null) {
            fail(3, "[MRGS] Invalid SKU: " + productIdentifier, new MRGSPurchaseItem(productIdentifier));
            return;
        }
        if (activity == null) {
            fail(1, "[MRGS] BuyItem: activity is null", item);
            return;
        }
        if (!MRGSUsers.instance().getCurrentUserIdOptional().isPresent()) {
            fail(2, "[MRGS] BuyItem: current user is unknown! Payment is not available!", item);
            return;
        }
        // The payload is stored first and then read back, so the store gets the stored value, or
        // an empty string when none is stored.
        putDeveloperPayload(productIdentifier, developerPayload);
        Status status = Iap.getIapClient(activity).createPurchaseIntent(productIdentifier,
                HuaweiHelper.productTypeFrom(item.type), getDeveloperPayload(productIdentifier).orElse(""));
        // A non-zero status fails the purchase with the store's own code and message; only status
        // 0 opens the payment page.
        if (status.getStatusCode() != 0) {
            fail(status.getStatusCode(), "[Billing] createPurchaseIntent: " + status.getStatusMessage(), item);
            return;
        }
        HuaweiBillingProxyActivity.launchBilling(activity, new ParcelableStatus(status));
    }

    /**
     * The payment page's result: a paid purchase goes to the server for its receipt check; any
     * other code fails the current purchase.
     */
    public void onPurchasesUpdated(int responseCode, PurchaseResultInfo result) {
        MRGSLog.function();
        // The result or its purchase data may be missing; then both data and item stay null.
        MRGSMap data = result != null && result.getInAppPurchaseData() != null
                ? MRGSJson.mapWithString(result.getInAppPurchaseData()) : null;
        MRGSPurchaseItem item = data != null ? products.get((String) data.valueForKey("productId")) : null;
        // Any non-zero code, or a result for a SKU that is not in products, fails with the item
        // for currentSku rather than the one named in the result.
        if (responseCode != 0 || item == null) {
            fail(responseCode, "[Billing] Huawei purchase ended with code " + responseCode, getProductInfo(currentSku));
            return;
        }
        item.transactionId = (String) data.valueForKey("orderId");
        item.purchaseToken = (String) data.valueForKey("purchaseToken");
        // The receipt sent for checking is a JSON object holding the store's signature and the raw
        // purchase data.
        checkReceipt(item, MRGSJson.stringWithMap(new MRGSMap()
                .addObject("signature", result.getInAppDataSignature())
                .addObject("data", result.getInAppPurchaseData())));
    }

    @Override
    void consume(MRGSPurchaseItem item) {
        // Consumption uses the purchase token saved in onPurchasesUpdated; a non-zero status fails
        // the purchase, and zero completes it.
        Status status = Iap.getIapClient(context).consumeOwnedPurchase(item.purchaseToken);
        if (status.getStatusCode() != 0)
            fail(status.getStatusCode(), "[Billing] consumeOwnedPurchase: " + status.getStatusMessage(), item);
        else
            complete(item);
    }
}
