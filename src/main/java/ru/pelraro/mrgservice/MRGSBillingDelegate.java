package ru.pelraro.mrgservice;

import java.util.ArrayList;

/**
 * Receives the results of the billing: loaded products and the outcome of each purchase. Called on
 * the UI thread.
 */
public interface MRGSBillingDelegate {
    void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items);

    void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String answer);

    void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String error);

    /**
     * A pending purchase has no outcome yet.
     */
    void purchaseIsPending(MRGSBilling billing, MRGSPurchaseItem item);
}
