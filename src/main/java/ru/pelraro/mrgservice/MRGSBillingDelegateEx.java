package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsResponse;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankPurchaseResult;

/**
 * The fuller form of MRGSBillingDelegate: results carry their error, transaction and payload.
 * When set, it is called instead of MRGSBillingDelegate. Called on the UI thread.
 */
public interface MRGSBillingDelegateEx {
    /**
     * Implementers must match these names exactly as spelled, because renaming one breaks every
     * implementation.
     */
    void onReceiveProductsResponce(MRGSBankProductsResponse response);

    void onReceiveProductsError(MRGSBankProductsResponse response);

    void onReceiveSuccessfullPurchase(MRGSBankPurchaseResult result);

    void onReceiveFailedPurchase(MRGSBankPurchaseResult result);

    void onReceiveCancelledPurchase(MRGSBankPurchaseResult result);

    void onReceivePendingPurchase(MRGSBankPurchaseResult result);

    /**
     * The base MRGSBilling's restoreTransaction only logs and never leads to a call here.
     */
    void onTransactionsRestoreCompleted();
}
