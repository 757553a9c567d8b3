package ru.pelraro.mrgservice;

/**
 * A product of the store and, once bought, its purchase. The store's own JSON for the product is
 * kept as rawPurchaseInfo and, parsed, as dictionary.
 */
public class MRGSPurchaseItem {
    public String sku;
    public String type;
    public String title;
    public String description;
    public String price;
    public String originalPrice;
    public String originalPriceMicros;
    public String introductoryPrice;
    public String introductoryPeriod;
    public String introductoryPriceCycles;
    public String introductoryPriceMicros;
    public String purchaseToken;
    public String transactionId;
    public String developerPayload;
    public String userId;
    /**
     * resultCode is 0 until something sets it.
     */
    public int resultCode;

    String rawPurchaseInfo;
    MRGSMap dictionary;

    /**
     * Only createWithPurchaseInfo uses this constructor. Every field starts null and resultCode
     * starts at 0.
     */
    MRGSPurchaseItem() {
    }

    public MRGSPurchaseItem(String sku) {
        this.sku = sku;
    }

    /**
     * An item from the store's JSON for a product ("productId", "type", "title", "description",
     * "price"); fields that the JSON lacks, or all of them when it is not JSON, stay null.
     */
    public static MRGSPurchaseItem createWithPurchaseInfo(String purchaseInfo) {
        MRGSPurchaseItem item = new MRGSPurchaseItem();
        // The raw text is kept even when it is not JSON. In that case dictionary stays null.
        item.rawPurchaseInfo = purchaseInfo;
        item.dictionary = MRGSJson.mapWithString(purchaseInfo);
        if (item.dictionary != null) {
            // When a value is present it must be a string. A value of any other type fails its
            // cast here and throws ClassCastException.
            item.sku = (String) item.dictionary.valueForKey("productId");
            item.type = (String) item.dictionary.valueForKey("type");
            item.title = (String) item.dictionary.valueForKey("title");
            item.description = (String) item.dictionary.valueForKey("description");
            item.price = (String) item.dictionary.valueForKey("price");
        }
        return item;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getType() {
        return type;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public String toString() {
        // Only sku, type and price are shown, and null fields print as "null".
        return "MRGSPurchaseItem{" + sku + ", " + type + ", " + price + "}";
    }
}
