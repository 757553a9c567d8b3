package ru.pelraro.mrgservice;

import android.content.Context;

import java.util.ArrayList;

import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsRequest;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Samsung store billing. This program carries no Samsung store library, so the store is never
 * available: products load empty and every purchase fails.
 */
public class MRGSSamsungIAP extends MRGSBilling {

    private static MRGSSamsungIAP self;

    private Optional<MRGSBillingDelegate> delegate = Optional.empty();

    public static synchronized MRGSSamsungIAP instance() {
        if (self == null)
            self = new MRGSSamsungIAP();
        return self;
    }

    void init(Context context, int operationMode) {
        MRGSLog.v("MRGSSamsungIAP init, operation mode " + operationMode);
    }

    @Override
    public String getBillingName() {
        return "samsung";
    }

    @Override
    public void setDelegate(MRGSBillingDelegate delegate) {
        this.delegate = Optional.ofNullable(delegate);
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        return false;
    }

    @Override
    public void requestProductsInfoWithRequest(MRGSBankProductsRequest productsRequest) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate.isPresent())
                    delegate.get().loadProductsDidFinished(MRGSSamsungIAP.this, new ArrayList<MRGSPurchaseItem>());
            }
        });
    }

    @Override
    public void buyItem(final String productIdentifier, String subscriptionIdentifier, String developerPayload) {
        requestFail(1, "[Billing] Samsung store is not available", productIdentifier, null);
    }

    @Override
    void requestFail(int resultCode, final String answer, final String sku, MRGSMap sendingParams) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate.isPresent())
                    delegate.get().purchaseFail(MRGSSamsungIAP.this, new MRGSPurchaseItem(sku), answer);
            }
        });
    }

    @Override
    void requestSuccess(String answer, String sku, MRGSMap sendingParams) {
        MRGSLog.v("MRGSSamsungIAP sent no receipts, answer ignored: " + answer);
    }
}
