package ru.pelraro.mrgservice;

/**
 * Tells whether the store can take purchases, once the billing knows.
 */
public interface MRGSBillingAvailableCallback {
    /**
     * The base MRGSBilling calls this at once, on the caller's thread.
     */
    void onAvailable(boolean available);
}
