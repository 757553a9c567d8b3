package ru.pelraro.mrgservice;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * What the Huawei and Samsung store billings share: the loaded products, the delegate, the
 * server's receipt check and its answer to the delegate; a consumable the server accepted is
 * consumed first, so that it can be bought again.
 */
abstract class MRGSStoreBilling extends MRGSBilling {

    /**
     * ConcurrentHashMap rejects null keys. That is why the lookups guard against a null SKU before
     * calling get.
     */
    final Map<String, MRGSPurchaseItem> products = new ConcurrentHashMap<>();
    Optional<MRGSBillingDelegate> delegate = Optional.empty();
    Context context;
    /**
     * Volatile because it is written by buyItem and read when the server's answer arrives on
     * another thread.
     */
    volatile String currentSku;

    /**
     * Consumes the accepted consumable, then completes or fails its purchase.
     */
    abstract void consume(MRGSPurchaseItem item);

    @Override
    public void setDelegate(MRGSBillingDelegate delegate) {
        this.delegate = Optional.ofNullable(delegate);
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        // Availability only means a subclass's init has set the context. The argument is not used.
        return this.context != null;
    }

    @Override
    public MRGSPurchaseItem getProductInfo(String itemId) {
        MRGSPurchaseItem item = itemId != null ? products.get(itemId) : null;
        // An unknown SKU gives a new item that holds nothing but the SKU.
        return item != null ? item : new MRGSPurchaseItem(itemId);
    }

    /**
     * Sends a paid purchase's receipt to the server's check.
     */
    void checkReceipt(MRGSPurchaseItem item, String receipt) {
        MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(false)
                .setProductSku(item.sku)
                .setProductType(item.type)
                .setProductTitle(item.title)
                .setProductDescription(item.description)
                .setPrice(item.price)
                .setTransactionId(item.transactionId)
                .setTransactionReceipt(receipt)
                .setDeveloperPayload(getOriginalDeveloperPayload(item.sku).orElse(""))
                .setUserId(getUserFromDeveloperPayload(item.sku).orElse(MRGSUsers.instance().getCurrentUserIdOptional().orElse("")))
                .setBilling(getBillingName());
        // Marked as under verification before sending, so that checked() can clear the mark
        // whichever way the answer goes.
        productsOnVerification.add(item.sku);
        MRGSTransferManager.addToSendingBuffer(request);
    }

    @Override
    void requestSuccess(String answer, String sku, MRGSMap sendingParams) {
        MRGSPurchaseItem item = checked(sku);
        // Only the "cons" type is consumed before completing. Every other type completes at once.
        if ("cons".equals(item.type))
            consume(item);
        else
            complete(item);
    }

    @Override
    void requestFail(int resultCode, String answer, String sku, MRGSMap sendingParams) {
        fail(resultCode, answer, checked(sku));
    }

    /** The product whose check the server answered: the answer's SKU, else the current one. */
    private MRGSPurchaseItem checked(String sku) {
        // A null or empty SKU from the server falls back to the SKU of the last buyItem call.
        String productIdentifier = sku == null || sku.isEmpty() ? currentSku : sku;
        productsOnVerification.remove(productIdentifier);
        return getProductInfo(productIdentifier);
    }

    /**
     * Results go to the delegate on the UI thread. With no delegate they are dropped.
     */
    void complete(final MRGSPurchaseItem item) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate.isPresent())
                    delegate.get().purchaseComplete(MRGSStoreBilling.this, item, "OK");
            }
        });
    }

    void fail(int code, final String errorText, final MRGSPurchaseItem item) {
        // Every failure is written to the pay log before dispatch, even when no delegate is set.
        MRGSPayLog.log("requestFail", code + " " + errorText, item);
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate.isPresent())
                    delegate.get().purchaseFail(MRGSStoreBilling.this, item, errorText);
            }
        });
    }
}
