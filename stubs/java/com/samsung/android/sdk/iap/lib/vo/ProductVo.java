/* Stand-in for the Samsung in-app purchase library: one product of the store (a catalog entry). */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class ProductVo {
    private final JSONObject product;

    public ProductVo(JSONObject product) {
        this.product = product;
    }

    public String getItemId() {
        return product.optString("productId");
    }

    public String getItemName() {
        return product.optString("title");
    }

    public String getItemDesc() {
        return product.optString("description");
    }

    public String getItemPriceString() {
        return product.optString("price");
    }
}
