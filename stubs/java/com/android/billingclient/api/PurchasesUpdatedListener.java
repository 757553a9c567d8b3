/* Stand-in for the Google Play billing library: where purchase flow results go. */
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
