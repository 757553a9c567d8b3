/*
 * Adapts a billing-library SkuDetails into the shared MRGSPurchaseItem fields. It can be built
 * either from a SkuDetails object or from its JSON text, and fromJson returns null when that text
 * cannot be parsed. The constructor copies price, introductory-offer and descriptive fields
 * directly. It then parses the raw JSON to recover purchaseToken and a nested developer payload.
 * hasIntroductoryPrice reports whether the introductory price, period and micros strings are all
 * non-empty.
 */
package ru.pelraro.mrgservice;

import android.annotation.SuppressLint;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;

class MRGSGooglePurchaseItem extends MRGSPurchaseItem {

    private final SkuDetails skuDetails;

    @SuppressLint("WrongConstant")
    private MRGSGooglePurchaseItem(SkuDetails details) {
        skuDetails = details;
        // The raw JSON is kept as-is, and dictionary may be null if it fails to parse; the later
        // key lookups check for that.
        rawPurchaseInfo = skuDetails.getOriginalJson();
        dictionary = MRGSJson.mapWithString(rawPurchaseInfo);
        sku = details.getSku();
        originalPrice = details.getOriginalPrice();
        // Micros amounts become decimal strings; for example, 990000 becomes "990000".
        originalPriceMicros = Long.toString(details.getOriginalPriceAmountMicros());
        introductoryPrice = details.getIntroductoryPrice();
        introductoryPeriod = details.getIntroductoryPricePeriod();
        introductoryPriceCycles = String.valueOf(details.getIntroductoryPriceCycles());
        introductoryPriceMicros = Long.toString(details.getIntroductoryPriceAmountMicros());
        price = details.getPrice();
        type = details.getType();
        title = details.getTitle();
        description = details.getDescription();

        if (dictionary != null && dictionary.containsKey("purchaseToken")) {
            purchaseToken = (String) dictionary.valueForKey("purchaseToken");
        }

        if (dictionary != null && dictionary.containsKey("developerPayload")) {
            // The developerPayload value is itself a JSON string and is parsed a second time. If
            // that parse fails, developerPayload and userId stay unset.
            MRGSMap payloadDictionary = MRGSJson.mapWithString((String) dictionary.valueForKey("developerPayload"));

            if (payloadDictionary != null) {
                // Extract developer payload itself from complex string
                developerPayload = (String) payloadDictionary.objectForKey("developerPayload");

                // Extract user id from complex string
                userId = (String) payloadDictionary.objectForKey("userId");
            }
        }
    }

    static MRGSGooglePurchaseItem fromGoogleDetails(final SkuDetails details) {
        return new MRGSGooglePurchaseItem(details);
    }

    /**
     * Callers must handle null, which is returned when the JSON is rejected by the SkuDetails
     * constructor.
     */
    static MRGSGooglePurchaseItem fromJson(final String jsonString) {
        try {
            final SkuDetails details = new SkuDetails(jsonString);
            return new MRGSGooglePurchaseItem(details);
        } catch (JSONException e) {
            MRGSLog.error("Can not create MRGSGooglePurchaseItem from json", e);
        }
        return null;
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public boolean hasIntroductoryPrice() {
        return !MRGSStringUtils.isEmpty(this.introductoryPrice)
                && !MRGSStringUtils.isEmpty(this.introductoryPeriod)
                && !MRGSStringUtils.isEmpty(this.introductoryPriceMicros);
    }
}
