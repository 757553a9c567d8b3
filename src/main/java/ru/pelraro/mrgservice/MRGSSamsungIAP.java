/*
 * Connects the shared store billing flow to the Samsung IAP helper. init sets the context and the
 * helper's operation mode. A product request fills the inherited products map and reports the
 * products to the delegate. buyItem starts a payment and passes a successful answer to
 * checkReceipt. The server's answer returns through the base class, which calls consume here for a
 * consumable, and consume completes the purchase only after the helper reports the item consumed.
 * buyItem needs the product loaded by a product request and a current user set; otherwise it fails
 * at once.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsRequest;
import ru.pelraro.mrgservice.utils.MRGSPair;

/**
 * Samsung store billing on the Samsung IAP library's IapHelper. A paid purchase's receipt is
 * checked by the server (MRGSStoreBilling).
 */
public class MRGSSamsungIAP extends MRGSStoreBilling {

    /**
     * Lazily created singleton; instance() is synchronized, so two threads calling it at once
     * cannot create two objects.
     */
    private static MRGSSamsungIAP self;

    public static synchronized MRGSSamsungIAP instance() {
        if (self == null)
            self = new MRGSSamsungIAP();
        return self;
    }

    /**
     * operationMode from the settings: 1 test, -1 test failure, any other production.
     */
    void init(Context context, int operationMode) {
        MRGSLog.v("MRGSSamsungIAP init, operation mode " + operationMode);
        this.context = context;
        // Example: operationMode 1 gives test mode and -1 gives test failure. 0 gives production,
        // and 0 is what the settings return when the value is absent or not a number.
        IapHelper.getInstance(context).setOperationMode(operationMode == 1 ? IapHelper.OperationMode.OPERATION_MODE_TEST
                : operationMode == -1 ? IapHelper.OperationMode.OPERATION_MODE_TEST_FAILURE
                : IapHelper.OperationMode.OPERATION_MODE_PRODUCTION);
    }

    @Override
    public String getBillingName() {
        return "samsung";
    }

    /**
     * The items keep the requested type.
     */
    @Override
    public void requestProductsInfoWithRequest(MRGSBankProductsRequest productsRequest) {
        MRGSIntegrationCheck.getInstance().loadBankProductsCalled();
        // Maps each SKU to its requested type. For a duplicate SKU the last type wins, and the
        // store is asked for it once, since the helper gets the map's keys joined with commas,
        // e.g. "a,b".
        final Map<String, String> types = new HashMap<>();
        for (MRGSPair<String, String> pair : productsRequest.getItems())
            types.put(pair.first, pair.second);
        IapHelper.getInstance(context).getProductsDetails(TextUtils.join(",", types.keySet()), new OnGetProductsDetailsListener() {
            @Override
            public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productList) {
                ArrayList<MRGSPurchaseItem> validItems = new ArrayList<>();
                // Each returned product is cached in products, which getProductInfo and buyItem
                // read, and is added to the list given to the delegate; SKUs the store does not
                // return are absent from both.
                for (ProductVo product : productList) {
                    MRGSPurchaseItem item = new MRGSPurchaseItem(product.getItemId());
                    // The type comes from the request map; the base class consumes only items
                    // whose type is "cons", and it completes any other type directly.
                    item.type = types.get(item.sku);
                    item.title = product.getItemName();
                    item.description = product.getItemDesc();
                    item.price = product.getItemPriceString();
                    products.put(item.sku, item);
                    validItems.add(item);
                }
                // With no delegate set, the products are still cached but not reported.
                if (delegate.isPresent())
                    delegate.get().loadProductsDidFinished(MRGSSamsungIAP.this, validItems);
            }
        });
    }

    /**
     * A paid purchase goes to the server for its receipt check; any other payment answer fails it.
     */
    @Override
    public void buyItem(String productIdentifier, String subscriptionIdentifier, String developerPayload) {
        MRGSIntegrationCheck.getInstance().bankBuyProductCalled();
        // Kept so that a server answer carrying no SKU can still be matched to this purchase (see
        // checked in the base class).
        currentSku = productIdentifier;
        final MRGSPurchaseItem item = productIdentifier != null ? products.get(productIdentifier) : null;
        // A null SKU, or one not loaded by requestProductsInfoWithRequest, fails with code 3 and a
        // fresh item for that SKU.
        if (item == null) {
            fail(3, "[MRGS] Invalid SKU: " + productIdentifier, new MRGSPurchaseItem(productIdentifier));
            return;
        }
        if (!MRGSUsers.instance().getCurrentUserIdOptional().isPresent()) {
            fail(2, "[MRGS] BuyItem: current user is unknown! Payment is not available!", item);
            return;
        }
        // The payload is stored per SKU before the payment starts; checkReceipt reads it back by
        // SKU for the server request, and an absent payload is sent as an empty string.
        putDeveloperPayload(productIdentifier, developerPayload);
        IapHelper.getInstance(context).startPayment(productIdentifier, getDeveloperPayload(productIdentifier).orElse(""), new OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo errorVo, PurchaseVo purchase) {
                if (errorVo.getErrorCode() != IapHelper.IAP_ERROR_NONE) {
                    fail(errorVo.getErrorCode(), "[Billing] Samsung payment: " + errorVo.getErrorString(), item);
                    return;
                }
                // The store's purchase id becomes the transaction id that checkReceipt sends to
                // the server and that consume later passes to the helper.
                item.transactionId = purchase.getPurchaseId();
                checkReceipt(item, purchase.getJsonString());
            }
        });
    }

    @Override
    void consume(final MRGSPurchaseItem item) {
        // The base class calls this only after the server accepted a "cons" item; the
        // transactionId set in buyItem names the purchase to consume.
        IapHelper.getInstance(context).consumePurchasedItems(item.transactionId, new OnConsumePurchasedItemsListener() {
            @Override
            public void onConsumePurchasedItems(ErrorVo errorVo) {
                if (errorVo.getErrorCode() == IapHelper.IAP_ERROR_NONE)
                    complete(item);
                else
                    fail(errorVo.getErrorCode(), "[Billing] Samsung consume: " + errorVo.getErrorString(), item);
            }
        });
    }
}
