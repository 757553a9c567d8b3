/* Stand-in for the Google Play billing library: one product of the store's catalog, read from its JSON. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no equals or hashCode, unlike the library's, which compares the original JSON, and no
 * subscription or free-trial period getters.
 */
public final class SkuDetails {
    private final String json;
    private final JSONObject details;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.details = new JSONObject(json);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSku() {
        return details.optString("productId");
    }

    public String getType() {
        return details.optString("type");
    }

    public String getTitle() {
        return details.optString("title");
    }

    public String getDescription() {
        return details.optString("description");
    }

    public String getPrice() {
        return details.optString("price");
    }

    public long getPriceAmountMicros() {
        return details.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return details.optString("price_currency_code");
    }

    /** The price before any discount; the plain price when the catalog names none. */
    public String getOriginalPrice() {
        return details.optString("original_price", getPrice());
    }

    public long getOriginalPriceAmountMicros() {
        return details.optLong("original_price_micros", getPriceAmountMicros());
    }

    public String getIntroductoryPrice() {
        return details.optString("introductoryPrice");
    }

    public long getIntroductoryPriceAmountMicros() {
        return details.optLong("introductoryPriceAmountMicros");
    }

    public String getIntroductoryPricePeriod() {
        return details.optString("introductoryPricePeriod");
    }

    public int getIntroductoryPriceCycles() {
        return details.optInt("introductoryPriceCycles");
    }
}
