/*
 * Groups plain value holders passed between the billing and its callers. They are a products
 * request built by chained add calls and a products response that carries either lists or an
 * error. A purchase request describes one purchase, and a purchase result carries either a
 * transaction or an error. A transaction is made from a store purchase's order id.
 */
package ru.pelraro.mrgservice;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * The requests and results the billing passes between the game and the store.
 */
public class MRGSBillingEntities {

    /**
     * Products to load, each a SKU with its type ("cons", "noncons", "subs").
     */
    public static class MRGSBankProductsRequest {
        /**
         * Kept in insertion order with duplicates, and getItems exposes this same list rather than
         * a copy.
         */
        private final ArrayList<MRGSPair<String, String>> items = new ArrayList<>();

        public MRGSBankProductsRequest add(String sku, String type) {
            items.add(new MRGSPair<>(sku, type));
            // Returning this allows chained calls, such as add("gems_100", "cons").add("no_ads",
            // "noncons") on one request.
            return this;
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        public List<MRGSPair<String, String>> getItems() {
            return items;
        }
    }

    /**
     * Loaded products: those the store knows and the SKUs it does not; or the error that stopped
     * the load.
     */
    public static class MRGSBankProductsResponse {
        public final ArrayList<MRGSPurchaseItem> validItems = new ArrayList<>();
        public final List<String> invalidItems = new ArrayList<>();
        /**
         * Null on success; only the error constructor sets it.
         */
        public final MRGSError error;

        public MRGSBankProductsResponse(List<? extends MRGSPurchaseItem> validItems, List<String> invalidItems) {
            // The given lists are copied into this response's own lists, so later changes to the
            // caller's lists do not reach it.
            this.validItems.addAll(validItems);
            this.invalidItems.addAll(invalidItems);
            this.error = null;
        }

        public MRGSBankProductsResponse(MRGSError error) {
            // An error response has empty lists, never null ones, so readers can iterate over them
            // without checking.
            this.error = error;
        }
    }

    /**
     * One purchase to make.
     */
    public static class MRGSBankPurchaseRequest {
        final String productIdentifier;
        final Optional<String> developerPayload;
        /**
         * Empty unless code in this package sets it; the constructor never fills it.
         */
        Optional<String> oldSubscriptionIdentifier = Optional.empty();
        String obfuscatedAccountId;
        String obfuscatedProfileId;

        public MRGSBankPurchaseRequest(String productIdentifier, String developerPayload) {
            this.productIdentifier = productIdentifier;
            // A null payload is kept as an empty Optional.
            this.developerPayload = Optional.ofNullable(developerPayload);
        }

        public String getProductIdentifier() {
            return productIdentifier;
        }

        public Optional<String> getDeveloperPayload() {
            return developerPayload;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }

        public String getObfuscatedProfileId() {
            return obfuscatedProfileId;
        }
    }

    /**
     * The outcome of one purchase: its item and transaction, or its error.
     */
    public static class MRGSBankPurchaseResult {
        final String productIdentifier;
        final MRGSPurchaseItem purchaseItem;
        final MRGSBankTransaction transaction;
        final MRGSError error;
        final String developerPayload;

        public MRGSBankPurchaseResult(String productIdentifier, MRGSPurchaseItem item, MRGSBankTransaction transaction, String developerPayload) {
            // Both public constructors fill the private one: this form leaves error null, and the
            // failure form leaves transaction null.
            this(productIdentifier, item, transaction, null, developerPayload);
        }

        public MRGSBankPurchaseResult(String productIdentifier, MRGSPurchaseItem item, MRGSError error, String developerPayload) {
            this(productIdentifier, item, null, error, developerPayload);
        }

        private MRGSBankPurchaseResult(String productIdentifier, MRGSPurchaseItem item, MRGSBankTransaction transaction, MRGSError error, String developerPayload) {
            this.productIdentifier = productIdentifier;
            this.purchaseItem = item;
            this.transaction = transaction;
            this.error = error;
            this.developerPayload = developerPayload;
        }

        public MRGSPurchaseItem getPurchaseItem() {
            return purchaseItem;
        }

        public MRGSError getError() {
            return error;
        }
    }

    /**
     * The store's record of a purchase, known by its order id.
     */
    public static class MRGSBankTransaction {
        private final String transactionIdentifier;

        public MRGSBankTransaction(String transactionIdentifier) {
            this.transactionIdentifier = transactionIdentifier;
        }

        static MRGSBankTransaction fromPurchase(Purchase purchase) {
            // The transaction id is the store purchase's order id.
            return new MRGSBankTransaction(purchase.getOrderId());
        }

        public String getTransactionIdentifier() {
            return transactionIdentifier;
        }
    }
}
