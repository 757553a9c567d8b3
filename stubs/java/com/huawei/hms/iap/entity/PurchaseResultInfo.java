/* Stand-in for the HMS in-app purchases library: the result of a payment page. */
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;
    private final String inAppPurchaseData;
    private final String inAppDataSignature;

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData, String inAppDataSignature) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    public int getReturnCode() {
        return returnCode;
    }

    /** The purchase's JSON (orderId, productId, purchaseToken, developerPayload), null when nothing was bought. */
    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
