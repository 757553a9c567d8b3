/* Stand-in for the Samsung in-app purchase library: one paid purchase, kept as its JSON. */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class PurchaseVo {
    private final JSONObject data;

    public PurchaseVo(JSONObject data) {
        this.data = data;
    }

    public String getPurchaseId() {
        return data.optString("purchaseId");
    }

    public String getJsonString() {
        return data.toString();
    }
}
