/* Stand-in for the HMS in-app purchases library: the result of a payment page. */
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final String inAppPurchaseData;
    private final String inAppDataSignature;

    public PurchaseResultInfo(String inAppPurchaseData, String inAppDataSignature) {
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    /** The purchase's JSON (orderId, productId, purchaseToken, developerPayload), null when nothing was bought. */
    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
