/*
 * Holds a server request as three maps: GET params carrying the "action", POST params, and sending
 * params that are handed only to the answering delegate. build() nests these maps into the
 * dictionary shape that delegates read. BankCheckReceipt is a chained builder whose setters fill
 * the POST fields of a receipt check, and each setter returns the same object so calls can be
 * chained in any order.
 */
package ru.pelraro.mrgservice;

/**
 * One request for the transfer manager: GET params (with the "action" that names the delegate
 * of the answer), POST params, and sending params that travel only to the delegate.
 */
public class MRGSRequest {

    protected final MRGSMap mGet = new MRGSMap();
    protected final MRGSMap mPost = new MRGSMap();
    protected final MRGSMap mSendingParams = new MRGSMap();

    public MRGSRequest() {
    }

    public MRGSRequest(String action) {
        // The GET map keeps this under "action". MRGSPushNotificationHandler registers its token
        // delegate under the same action string it passes here.
        mGet.addObject("action", action);
    }

    /**
     * The dictionary the delegates get: "params" → "GET"/"POST", and "SENDING_PARAMS".
     */
    public MRGSMap build() {
        // A fresh outer map is made on each call. The path params → POST → key is what the token
        // delegate reads back with getFromPath("params", "POST", "token").
        return new MRGSMap()
                .addObject("params", new MRGSMap().addObject("GET", mGet).addObject("POST", mPost))
                .addObject("SENDING_PARAMS", mSendingParams);
    }

    /**
     * A purchase to be checked by the server; its answer goes to the "BankCheckReceipt" delegate.
     */
    public static class BankCheckReceipt extends MRGSRequest {

        public BankCheckReceipt(boolean paymentStatOnly) {
            super("BankCheckReceipt");
            // The flag goes into the sending params only, so it reaches the delegate but is not
            // one of the POST fields.
            mSendingParams.addObject("PAYMENT_STAT_ONLY", paymentStatOnly);
        }

        public BankCheckReceipt setGooglePurchaseInfo(String skuDetails, String purchaseData, String signature) {
            mPost.addObject("skuDetails", skuDetails);
            // The SKU details are both posted to the server and put under GOOGLE_ITEM for the
            // delegate.
            mSendingParams.addObject("GOOGLE_ITEM", skuDetails);
            mPost.addObject("purchaseData", purchaseData);
            mPost.addObject("signature", signature);
            return this;
        }

        public BankCheckReceipt setPrice(double price, String currency) {
            // String.valueOf formats the double, so 0.99 becomes "0.99" and 100 becomes "100.0".
            mPost.addObject("price", String.valueOf(price));
            mPost.addObject("currency", currency);
            return this;
        }

        public BankCheckReceipt setPrice(String price) {
            // This uses its own key, so a formatted price string can be sent alongside the numeric
            // price and currency.
            mPost.addObject("priceString", price);
            return this;
        }

        public BankCheckReceipt addOfferPrice(double price, String currency) {
            mPost.addObject("offerPrice", String.valueOf(price));
            mPost.addObject("offerCurrency", currency);
            return this;
        }

        /**
         * "offerPriceString" likewise sits apart from "offerPrice" and "offerCurrency".
         */
        public BankCheckReceipt addOfferPrice(String price) {
            mPost.addObject("offerPriceString", price);
            return this;
        }

        public BankCheckReceipt setProductDescription(String description) {
            mPost.addObject("productDescription", description);
            return this;
        }

        public BankCheckReceipt setProductTitle(String title) {
            mPost.addObject("productTitle", title);
            return this;
        }

        public BankCheckReceipt setProductSku(String sku) {
            mPost.addObject("productSku", sku);
            return this;
        }

        public BankCheckReceipt setProductType(String type) {
            mPost.addObject("productType", type);
            return this;
        }

        public BankCheckReceipt setTransactionReceipt(String receipt) {
            mPost.addObject("transactionReceipt", receipt);
            return this;
        }

        public BankCheckReceipt setTransactionId(String transactionId) {
            mPost.addObject("transactionId", transactionId);
            return this;
        }

        public BankCheckReceipt setDeveloperPayload(String payload) {
            mPost.addObject("developerPayload", payload);
            return this;
        }

        public BankCheckReceipt setBilling(String billing) {
            mPost.addObject("billing", billing);
            return this;
        }

        public BankCheckReceipt setUserId(String userId) {
            mPost.addObject("userId", userId);
            return this;
        }

        public BankCheckReceipt setPromoFlag(boolean promo) {
            // The flag is posted as the string "1" or "0", not as a boolean.
            mPost.addObject("promo", promo ? "1" : "0");
            return this;
        }
    }
}
