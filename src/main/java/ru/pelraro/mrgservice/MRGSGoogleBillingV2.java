/*
 * Runs in-app purchases and subscription changes through the Play Billing client and reports each
 * outcome to whichever billing delegate is registered. Work that needs the billing service goes
 * through executeServiceRequest. It runs at once on the UI thread when connected; otherwise it
 * waits in a queue that onBillingSetupFinished drains after the next connection attempt. A
 * purchase goes from buyItem or changeItem to launchBillingFlow, comes back through
 * onPurchasesUpdated to proceedPurchase, and then purchaseComplete sends a receipt to the server.
 * The server's answer arrives in requestSuccess or requestFail, which consume or acknowledge the
 * purchase. init must run first, and products must be loaded before buying, because purchases of
 * SKUs missing from the product cache fail.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsRequest;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsResponse;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankPurchaseRequest;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankPurchaseResult;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankTransaction;
import ru.pelraro.mrgservice.billing.internal.google.GoogleTransaction;
import ru.pelraro.mrgservice.billing.internal.google.TransactionStorage;
import ru.pelraro.mrgservice.utils.MRGSCollections;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * A single object serves as the facade, the purchase listener and the connection listener, so
 * every billing client callback lands on this same instance and its shared fields.
 */
public class MRGSGoogleBillingV2 extends MRGSBilling implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * When true, each successful products load ends by calling restoreTransaction from
     * callLoadProductsFinishedDelegate.
     */
    private boolean autoRestoreTransactions;

    /**
     * Every dispatch method checks delegateEx first; the plain delegate is called only when no
     * delegateEx is set, so at most one of the two hears any event.
     */
    private Optional<MRGSBillingDelegate> delegate = Optional.empty();
    private Optional<MRGSBillingDelegateEx> delegateEx = Optional.empty();

    /**
     * Holds (transaction id, user id) pairs written after a purchase is acknowledged.
     * purchaseComplete checks it so that an already confirmed purchase is reported as success
     * without another server round trip. It is loaded from storage in init.
     */
    private final TransactionStorage transactions = new TransactionStorage();
    /**
     * Product cache keyed by SKU, filled only from successful products responses. Buying,
     * changing, verifying and error reporting all look items up here, so a SKU that was never
     * loaded fails or falls back to a bare MRGSPurchaseItem. Billing callbacks and background
     * threads both use it, which is why the map is concurrent.
     */
    private final Map<String, MRGSGooglePurchaseItem> products = new ConcurrentHashMap<>();

    /**
     * Created in init; every path that calls it relies on init having run first.
     */
    BillingClient billingClient;
    /**
     * True only after a setup result of OK. A disconnect callback, or a SERVICE_DISCONNECTED
     * result in changeItemInternal, sets it back to false.
     */
    boolean connected;

    /**
     * Blocks a second startConnection while one is pending; both connection callbacks clear it.
     */
    private boolean connecting;
    /**
     * Set by restoreTransaction on the caller's thread, cleared on a background thread or the UI
     * thread, and read across them, hence volatile.
     */
    private volatile boolean restoreTransactionRunning;
    private static MRGSGoogleBillingV2 self;

    /**
     * Requests deferred until the service connects. The queue is drained after every setup result,
     * successful or not, so a queued runnable may run while billing is still unavailable.
     */
    private ConcurrentLinkedQueue<Runnable> googleRequestQueue =
            new ConcurrentLinkedQueue<>();
    // Список покупок, обрабатываемых в ответ на вызов restoreTransaction
    private final ConcurrentLinkedQueue<Purchase> purchasesToBeRestored =
            new ConcurrentLinkedQueue<>();


    private Optional<MRGSBankProductsRequest> currentProductsRequest = Optional.empty();
    /**
     * The last purchase request. The cancel and error paths fall back to it when the billing
     * client returns no purchase list.
     */
    private Optional<MRGSBankPurchaseRequest> currentPurchaseRequest = Optional.empty();
    /**
     * The single pending result set by purchaseComplete just before server verification. The
     * consume and acknowledge callbacks report whichever result is stored here when the server
     * answer arrives.
     */
    private Optional<MRGSBankPurchaseResult> currentPurchaseResult = Optional.empty();

    /**
     * A single worker, so startConnection calls leave the caller's thread and run one at a time,
     * in submission order.
     */
    private Executor executor = Executors.newSingleThreadExecutor();


    /**
     * Lazily creates the one instance; synchronized so that concurrent first calls cannot create
     * two. Creating it does not connect anything; that starts only in init.
     */
    public static synchronized MRGSGoogleBillingV2 instance()
    {
        if(self==null)
            self=new MRGSGoogleBillingV2();

        return self;
    }

    private void logPurchase(String purchaseInfo, String purchaseData, String dataSignature, String payload) {
        MRGSLog.vp("purchaseData = " + purchaseData);
        MRGSLog.vp("dataSignature = " + dataSignature);
        MRGSLog.vp("purchaseInfo = " + purchaseInfo);
        MRGSLog.vp("payload = " + payload);
    }

    /**
     * Forwards the purchase only when a tracker instance exists and reports itself enabled;
     * otherwise this does nothing.
     */
    private void sendPurchaseToTracker(String purchaseInfo, String purchaseData, String dataSignature) {
        if (MRGSMyTracker.getInstance()!= null && MRGSMyTracker.getInstance().isEnable()) {
            MRGSMyTracker.getInstance().trackPurchaseEvent(purchaseInfo, purchaseData, dataSignature);
        }
    }


    /**
     * Finishes a non-consumable purchase after the server accepted it. On a background thread,
     * because queryPurchases is blocking, it finds the owned purchase with the item's SKU. If that
     * purchase is already acknowledged, it stores the transaction and reports success at once.
     * Otherwise it acknowledges the purchase and reports success or failure from the acknowledge
     * callback.
     */
    private void acknowladgeBoughtItemAsync(String answer, final MRGSGooglePurchaseItem item){
        MRGSLog.function();
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                // Any type other than SUBS is queried as INAPP; for example, items typed "inapp"
                // or "cons" both look among in-app purchases.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(
                        !item.type.equals(BillingClient.SkuType.SUBS) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);
                if ( purchasesResult.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    String errorMsg = purchasesResult.getBillingResult().getDebugMessage();
                    // Uses the debug message when it is non-empty and the numeric code otherwise;
                    // for example, code 6 with an empty message gives "queryPurchases with
                    // responseCode: 6".
                    String message = !MRGSStringUtils.isNotEmpty(errorMsg) ?
                            "queryPurchases with responseCode: " + purchasesResult.getBillingResult().getResponseCode() :
                            "queryPurchases with debugMessage: " + errorMsg;
                    MRGSError error = MRGSBillingError.GoogleBillingError(purchasesResult.getBillingResult().getResponseCode(), message);
                    requestFail(error, item);
                    return;
                }

                List<Purchase> purchases = purchasesResult.getPurchasesList();
                // A null purchase list is treated like a list with no match.
                Optional<Purchase> purchaseOpt = purchases != null
                        ? MRGSCollections.find(purchases, item.sku, new MRGSCollections.Predicate<Purchase, String>() {
                    @Override
                    public boolean match(Purchase purchase, String sku) {
                        return purchase.getSku().equals(sku);
                    }
                }) : Optional.<Purchase>empty();

                // When no owned purchase matches, the method returns without calling any delegate.
                if (!purchaseOpt.isPresent()) {
                    return;
                }

                //нужно завершить транзакцию
                final Purchase purchase = purchaseOpt.get();
                final String transactionId = purchase.getOrderId();
                // With no current user the key uses an empty string, so the stored transaction
                // matches later lookups that also default to "".
                final String userId = MRGSUsers.instance().getCurrentUserIdOptional().orElse("");
                final GoogleTransaction transaction = new GoogleTransaction(transactionId, userId);

                // An already acknowledged purchase is still written to storage, so
                // purchaseComplete can recognise it later and skip verification.
                if (purchase.isAcknowledged()) {
                    transactions.write(transaction);
                    // Reports the stored currentPurchaseResult rather than a result built from
                    // this purchase; if that optional is empty, callPurchaseSuccessfullDelegate
                    // does nothing.
                    callPurchaseSuccessfullDelegate(currentPurchaseResult);
                    return;
                }
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    String errorMsg = billingResult.getDebugMessage();
                                    String message = !MRGSStringUtils.isNotEmpty(errorMsg) ?
                                            "onAcknowledgePurchaseResponse with responseCode: " + billingResult.getResponseCode() :
                                            "onAcknowledgePurchaseResponse with debugMessage: " + errorMsg;
                                    MRGSError error = MRGSBillingError.GoogleBillingError(billingResult.getResponseCode(), message);
                                    requestFail(error, item);
                                } else {
                                    transactions.write(transaction);
                                    callPurchaseSuccessfullDelegate(currentPurchaseResult);
                                }
                            }
                        });
            }
        });


    }


    private void addProductInfo(MRGSGooglePurchaseItem item){
        MRGSLog.function();
        MRGSLog.d("add item sku: "  + item.getSku() + "; item: " + item);
        // A later load of the same SKU replaces the cached item, which discards any transaction
        // data stamped on the old object.
        products.put(item.getSku(), item);
        MRGSLog.d("size: " + products.size());
    }

    /**
     * Checks, in this order, that the SKU is cached, that there is a current activity and that a
     * user is known. Each check that fails reports its own error, with codes 3, 1 and 2. When all
     * pass, it stores the payload and launches the purchase flow through executeServiceRequest.
     */
    private void buyItemInternal(MRGSBankPurchaseRequest purchaseRequest) {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().bankBuyProductCalled();
        // Set before the checks, so the cancel or error callbacks that arrive without a purchase
        // list can still name this product.
        currentPurchaseRequest = Optional.of(purchaseRequest);

        final Activity activity = MRGService.instance().getCurrentActivity();
        final Optional<MRGSGooglePurchaseItem> itemOpt = getProductInfoInternal(purchaseRequest.productIdentifier);


        if(!itemOpt.isPresent())
        {
            // The SKU is unknown here, so the failure carries a bare item built from the requested
            // identifier.
            requestFail(MRGSBillingError.MRGSBillingError(3,"Invalid SKU: " + purchaseRequest.productIdentifier),
                    new MRGSPurchaseItem(purchaseRequest.productIdentifier));
            return;
        }

        final MRGSGooglePurchaseItem item = itemOpt.get();

        if(activity==null){
            requestFail(MRGSBillingError.MRGSBillingError(1,"[MRGS] BuyItem: activity is null"), item);
            return;
        }

        final Optional<String> userId = MRGSUsers.instance().getCurrentUserIdOptional();
        if (!userId.isPresent()) {
            requestFail(MRGSBillingError.MRGSBillingError(2,
                    "[MRGS] BuyItem: current user is unknown! Payment is not available!"), item);
            return;
        }
        // Stores the request's payload, or null, under the product id before the flow starts; the
        // result builders later look payloads up by SKU.
        putDeveloperPayload(purchaseRequest.getProductIdentifier(), purchaseRequest.getDeveloperPayload().orElse(null));

        // Runs on the UI thread, either now or after reconnecting, because executeServiceRequest
        // posts it there.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                MRGSMetrics.addMetric(-2, 1, 2, 2);
                BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
                flowParams.setSkuDetails(item.getSkuDetails());
                String obfuscatedUserId = purchaseRequest.getObfuscatedAccountId();
                // The account id comes from the request when it is non-empty; otherwise it is the
                // MD5 of the current user id, or null when that id is empty, in which case no
                // account id is set.
                if (MRGSStringUtils.isEmpty(obfuscatedUserId)) {
                    obfuscatedUserId = MRGSStringUtils.isNotEmpty(userId.get()) ? MRGS.md5(userId.get()) : null;
                }
                if (MRGSStringUtils.isNotEmpty(obfuscatedUserId)) {
                    MRGSLog.vp("setObfuscatedAccountId: " + obfuscatedUserId);
                    flowParams.setObfuscatedAccountId(obfuscatedUserId);
                }
                // The profile id is attached only when an account id was attached as well; a
                // profile id on its own is dropped.
                if (MRGSStringUtils.isNotEmpty(obfuscatedUserId) && MRGSStringUtils.isNotEmpty(purchaseRequest.getObfuscatedProfileId())) {
                    MRGSLog.vp("setObfuscatedProfileId: " + purchaseRequest.getObfuscatedProfileId());
                    flowParams.setObfuscatedProfileId(purchaseRequest.getObfuscatedProfileId());
                }

                BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams.build());

                // OK here means only that the flow started. The purchase outcome comes later
                // through onPurchasesUpdated, so only failures to launch are reported from this
                // method.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    String errorMsg = billingResult.getDebugMessage();
                    String message = !MRGSStringUtils.isNotEmpty(errorMsg) ?
                            "launchBillingFlow with responseCode: " + billingResult.getResponseCode() :
                            "launchBillingFlow with debugMessage: " + errorMsg;
                    MRGSError error = MRGSBillingError.GoogleBillingError(billingResult.getResponseCode(), message);
                    requestFail(error, item);
                }

            }
        });
    }

    /**
     * Central gate for billing calls. When billing is available, the runnable is posted to the UI
     * thread now. Otherwise it is queued and a connection attempt starts, and proceedRequestQueue
     * posts it after the setup result, whatever that result is.
     */
    final void executeServiceRequest(Runnable runnable) {
        if (isBillingAvailable()) {
            MRGSThreadUtil.invokeInUiThread(runnable);
        } else {
            googleRequestQueue.add(runnable);
            // Попробовать переподключиться
            connectToService();
        }
    }

    /**
     * Replaces a subscription, which needs the purchase token of the old subscription. The work
     * passes from the UI thread, via executeServiceRequest, to a background thread for the
     * blocking queryPurchases call. It then goes back through executeServiceRequest so that
     * launchBillingFlow runs on the UI thread with the connection checked again.
     */
    private void changeItemInternal(final MRGSGooglePurchaseItem newItem, final MRGSGooglePurchaseItem oldItem) {
        final Activity activity = MRGService.instance().getCurrentActivity();
        if (activity == null) {
            requestFail(MRGSBillingError.MRGSBillingError(1,"[MRGS] BuyItem: activity is null"), newItem);
            return;
        }
        // The request is rebuilt from the new item, so the cancel and error fallbacks refer to the
        // new SKU.
        currentPurchaseRequest = Optional.of(new MRGSBankPurchaseRequest(newItem.getSku(), newItem.getDeveloperPayload()));
        final Optional<String> userId = MRGSUsers.instance().getCurrentUserIdOptional();
        if (!userId.isPresent()) {
            requestFail(MRGSBillingError.MRGSBillingError(2,
                    "[MRGS] BuyItem: current user is unknown! Payment is not available!"), newItem);
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                MRGSThreadUtil.invokeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Only subscriptions are searched, so an old item that is not a
                        // subscription is never found here.
                        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (purchasesResult.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            String errorMsg = purchasesResult.getBillingResult().getDebugMessage();
                            String message = !MRGSStringUtils.isNotEmpty(errorMsg) ?
                                    "queryPurchases with responseCode: " + purchasesResult.getBillingResult().getResponseCode() :
                                    "queryPurchases with debugMessage: " + errorMsg;
                            MRGSError error = MRGSBillingError.GoogleBillingError(purchasesResult.getBillingResult().getResponseCode(), message);
                            requestFail(error, oldItem);
                            return;
                        }

                        List<Purchase> purchases = purchasesResult.getPurchasesList();
                        Optional<Purchase> purchaseOpt = purchases != null
                                ? MRGSCollections.find(purchases, oldItem.sku, new MRGSCollections.Predicate<Purchase, String>() {
                            @Override
                            public boolean match(Purchase purchase, String sku) {
                                return purchase.getSku().equals(sku);
                            }
                        }) : Optional.<Purchase>empty();
                        // Unlike the acknowledge path, a missing old purchase is reported as a
                        // failure (code 3) against the old item.
                        if (!purchaseOpt.isPresent()) {
                            MRGSError error = MRGSBillingError.MRGSBillingError(3,
                                    "queryPurchases cannot return purchase token for old subscription");
                            requestFail(error, oldItem);
                            return;
                        }

                        final Purchase purchase = purchaseOpt.get();
                        // The new item's payload is stored under the new SKU before the flow
                        // launches, so the results of this change can find it.
                        putDeveloperPayload(newItem.getSku(), newItem.getDeveloperPayload());
                        executeServiceRequest(new Runnable() {
                            @Override
                            public void run() {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(newItem.getSkuDetails())
                                        .setOldSku(oldItem.getSku(), purchase.getPurchaseToken()).build();

                                BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);

                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                                    // Clearing connected makes the next executeServiceRequest
                                    // queue its work and reconnect instead of calling the dead
                                    // client at once.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                                        connected = false;
                                    }
                                    String errorMsg = billingResult.getDebugMessage();
                                    String message = !MRGSStringUtils.isNotEmpty(errorMsg) ?
                                            "launchBillingFlow with responseCode: " + billingResult.getResponseCode() :
                                            "launchBillingFlow with debugMessage: " + errorMsg;
                                    MRGSError error = MRGSBillingError.GoogleBillingError(billingResult.getResponseCode(), message);
                                    requestFail(error, newItem);
                                }
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Posts to the UI thread the full result for delegateEx, or only the item and error text for
     * the plain delegate. It then counts the purchase as finished for any restore in progress.
     */
    private void callPurchaseFailedDelegate(final MRGSBankPurchaseResult purchaseResult){
        //покупка не удалась
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegateEx.isPresent()){
                    delegateEx.get().onReceiveFailedPurchase(purchaseResult);
                }

                if(!delegateEx.isPresent() && delegate.isPresent()){
                    delegate.get().purchaseFail(MRGSGoogleBillingV2.this, purchaseResult.getPurchaseItem(), purchaseResult.getError().getErrorText());
                }
                callTransactionRestoreCompleteIfNeed();

            }
        });

    }


    /**
     * An empty optional ends here with no delegate call and no step in the restore countdown.
     */
    private void callPurchaseSuccessfullDelegate(Optional<MRGSBankPurchaseResult> purchaseResultOptional){
        if (!purchaseResultOptional.isPresent()) return;
        final MRGSBankPurchaseResult purchaseResult = purchaseResultOptional.get();
        //покупка прошла успешно
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegateEx.isPresent()){
                    delegateEx.get().onReceiveSuccessfullPurchase(purchaseResult);
                }

                if (!delegateEx.isPresent() && delegate.isPresent()){
                    delegate.get().purchaseComplete(MRGSGoogleBillingV2.this, purchaseResult.getPurchaseItem(), "OK");
                }
                callTransactionRestoreCompleteIfNeed();

            }
        });

    }

    /**
     * Countdown for restoreTransaction: each finished purchase (success, failure or pending)
     * removes one queue entry, whichever purchase it was. For example, if a restore found 3
     * purchases, the third callback empties the queue, clears the flag and fires the completion
     * callback once. It is called from UI thread runnables.
     */
    private void callTransactionRestoreCompleteIfNeed() {
        if (restoreTransactionRunning) {
            // Ожидаем завершения по всем транзакциям
            purchasesToBeRestored.poll();
            if (purchasesToBeRestored.isEmpty()) {
                restoreTransactionRunning = false;
                callTransactionRestoreComplete();
            }
        }
    }

    /**
     * Only delegateEx has a restore-completed callback; the plain delegate is not told.
     */
    private void callTransactionRestoreComplete(){
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegateEx.isPresent()){
                    delegateEx.get().onTransactionsRestoreCompleted();
                }
            }
        });
    }

    /**
     * Same dispatch rule as the failure path; the plain delegate gets purchaseFail with the
     * result's error text.
     */
    private void callPurchaseCanceledDelegate(MRGSBankPurchaseResult purchaseResult){
        //покупка отменена
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegateEx.isPresent()){
                    delegateEx.get().onReceiveCancelledPurchase(purchaseResult);
                }

                if (!delegateEx.isPresent() && delegate.isPresent()){
                    delegate.get().purchaseFail(MRGSGoogleBillingV2.this, purchaseResult.getPurchaseItem(), purchaseResult.getError().getErrorText());
                }
            }
        });

    }


    /**
     * Posts the pending result to delegateEx, or purchaseIsPending to the plain delegate, and then
     * counts one restore step.
     */
    private void callPurchasePendingledDelegate(MRGSBankPurchaseResult purchaseResult){
        //покупка ожидает подтверждения
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegateEx.isPresent()){
                    delegateEx.get().onReceivePendingPurchase(purchaseResult);
                }

                if (!delegateEx.isPresent() && delegate.isPresent()){
                    delegate.get().purchaseIsPending(MRGSGoogleBillingV2.this, purchaseResult.getPurchaseItem());
                }
                callTransactionRestoreCompleteIfNeed();
            }
        });

    }



    /**
     * Finishes a consumable purchase after the server accepted it. On a background thread it finds
     * the owned in-app purchase with the item's SKU and consumes it by token. The consume callback
     * reports the stored currentPurchaseResult as a success, or reports a failure for the item. If
     * nothing matches, it returns without any callback.
     */
    private void consumeBuyedItemAsync(String answer, final MRGSGooglePurchaseItem item)
    {
        MRGSLog.function();
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    String errorMsg = purchasesResult.getBillingResult().getDebugMessage();
                    String message = !MRGSStringUtils.isNotEmpty(errorMsg) ?
                            "queryPurchases with responseCode: " + purchasesResult.getBillingResult().getResponseCode() :
                            "queryPurchases with debugMessage: " + errorMsg;
                    MRGSError error = MRGSBillingError.GoogleBillingError(purchasesResult.getBillingResult().getResponseCode(), message);
                    requestFail(error, item);
                    return;
                }

                List<Purchase> purchases = purchasesResult.getPurchasesList();
                Optional<Purchase> purchaseOpt = purchases != null
                        ? MRGSCollections.find(purchases, item.sku, new MRGSCollections.Predicate<Purchase, String>() {
                    @Override
                    public boolean match(Purchase purchase, String sku) {
                        return purchase.getSku().equals(sku);
                    }
                }) : Optional.<Purchase>empty();

                if (!purchaseOpt.isPresent()) {
                    return;
                }
                final Purchase purchase = purchaseOpt.get();

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            callPurchaseSuccessfullDelegate(currentPurchaseResult);
                        }
                        else
                        {
                            String errorMsg = billingResult.getDebugMessage();
                            // The message uses the debug message when one is present and the
                            // response code otherwise, as in the other error paths.
                            String message = MRGSStringUtils.isNotEmpty(errorMsg) ?
                                    "consumeAsync with debugMessage: " + errorMsg :
                                    "consumeAsync with responseCode: " + billingResult.getResponseCode();
                            MRGSError error = MRGSBillingError.GoogleBillingError(billingResult.getResponseCode(), message);
                            requestFail(error, item);
                        }
                    }
                };

                billingClient.consumeAsync(consumeParams, listener);
            }
        });
    }




    /**
     * Does nothing while a connection exists or is being set up. Otherwise it marks connecting and
     * calls startConnection on the single-thread executor; either connection callback later clears
     * connecting.
     */
    private void connectToService()
    {
        MRGSLog.d("MRGSGoogleBilling connectToService: connected=" + connected + " connecting=" + connecting);
        if (!connected && !connecting)
        {
            connecting = true;
            Log.d("MRGSGoogleBilling", "startConnection");

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    billingClient.startConnection(MRGSGoogleBillingV2.this);
                }
            });
        }
    }

    /**
     * Copies the list before leaving the caller's thread, so the background loop does not depend
     * on the caller's list after this call returns.
     */
    private void proceedPurchasesAsync(final List<Purchase> purchases) {
        MRGSLog.function();
        final LinkedList<Purchase> purchaseCopy = new LinkedList<>(purchases);
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : purchaseCopy) {
                    proceedPurchase(purchase);
                }
            }
        });
    }


    /**
     * With a purchase list, reports one failure per purchase, using the cached item or a bare item
     * for its SKU. Without a list, it falls back to the current request's product, and the item
     * becomes null when that product is not cached; requestFail then reports an empty product id.
     */
    private void proceedPurchasesError(Optional<List<Purchase>> purchases, int responseCode, String errorMessage){
        MRGSLog.function();
        MRGSLog.error("proceedPurchasesError: " + errorMessage);
        if(purchases.isPresent()){
            for (Purchase purchase: purchases.get()){
                MRGSError error = MRGSBillingError.GoogleBillingError(responseCode, errorMessage);

                Optional<MRGSGooglePurchaseItem> productInfoInternal = getProductInfoInternal(purchase.getSku());
                MRGSPurchaseItem item = productInfoInternal.isPresent() ?
                        productInfoInternal.get() : new MRGSPurchaseItem(purchase.getSku());

                requestFail(error, item);
            }
        } else {

            // With no current request the lookup key is the empty string, which normally finds
            // nothing.
            Optional<MRGSGooglePurchaseItem> productInfoInternal = getProductInfoInternal(
                    currentPurchaseRequest.isPresent() ? currentPurchaseRequest.get().getProductIdentifier() : "");
            MRGSPurchaseItem item = productInfoInternal.isPresent() ?
                    productInfoInternal.get() : null;

            requestFail(MRGSBillingError.GoogleBillingError(responseCode, errorMessage), item);
        }
    }

    /**
     * A cancel reported with purchases produces one cancel result per purchase, including its
     * transaction and stored payload. Without a list it builds a single result from the current
     * request, with error code 0 and an empty payload as the fallback.
     */
    private void userCanceledPurchases(Optional<List<Purchase>> purchases) {
        MRGSLog.function();
        if (purchases.isPresent()) {
            for (Purchase purchase: purchases.get()) {
                MRGSBankTransaction transaction = MRGSBankTransaction.fromPurchase(purchase);
                Optional<MRGSGooglePurchaseItem> productInfoInternal = getProductInfoInternal(purchase.getSku());
                MRGSPurchaseItem item = productInfoInternal.isPresent() ?
                        productInfoInternal.get() : new MRGSPurchaseItem(purchase.getSku());

                String developerPayload = getDeveloperPayload(purchase.getSku()).orElse("");

                MRGSBankPurchaseResult purchaseResult = new MRGSBankPurchaseResult(item.getSku(),
                        item, transaction, developerPayload);

                callPurchaseCanceledDelegate(purchaseResult);
            }
        } else {

            MRGSPurchaseItem item = currentPurchaseRequest.isPresent() ?
                    new MRGSPurchaseItem(currentPurchaseRequest.get().productIdentifier) : null;
            final String productIdentifier = item != null ? item.getSku() : "";
            final MRGSError error = MRGSBillingError.MRGSBillingError(0, "User canceled purchase");
            // The payload falls back to "" when there is no current request, or when the request's
            // payload optional is null or empty, so payload.get() below always has a value.
            final Optional<String> developerPayload = currentPurchaseRequest.isPresent() ? currentPurchaseRequest.get().developerPayload : Optional.of("");
            final Optional<String> payload = developerPayload != null && developerPayload.isPresent() ? developerPayload : Optional.of("");

            MRGSBankPurchaseResult purchaseResult = new MRGSBankPurchaseResult(productIdentifier, item, error, payload.get());

            callPurchaseCanceledDelegate(purchaseResult);
        }
    }


    /**
     * Takes a snapshot and clears the queue before posting, so a runnable that queues itself again
     * on a failed connection goes into the emptied queue and is not posted twice in this drain.
     * The snapshot is posted in FIFO order.
     */
    private void proceedRequestQueue() {
        LinkedList<Runnable> copy = new LinkedList<>(googleRequestQueue);
        googleRequestQueue.clear();
        while (!copy.isEmpty()) {
            MRGSThreadUtil.invokeInUiThread(copy.poll());
        }
    }

    /**
     * Dispatches on purchase state. PURCHASED goes to server verification and PENDING to the
     * pending callback. UNSPECIFIED_STATE fails with that constant as the error code. Any other
     * value falls through with no callback.
     */
    private void proceedPurchase(Purchase purchase){
        MRGSLog.function();

        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                purchaseComplete(purchase);
                break;
            case Purchase.PurchaseState.PENDING:
                purchasePending(purchase);
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                requestFail(MRGSBillingError.MRGSBillingError(Purchase.PurchaseState.UNSPECIFIED_STATE,
                        "proceedPurchase UNSPECIFIED_STATE"), getProductInfo(purchase.getSku()));
                break;
        }
    }


    /**
     * A pending purchase is only reported; it is not sent to the server, consumed or acknowledged
     * here.
     */
    private void purchasePending(Purchase purchase){
        MRGSBankTransaction transaction = MRGSBankTransaction.fromPurchase(purchase);
        Optional<MRGSGooglePurchaseItem> productInfoInternal = getProductInfoInternal(purchase.getSku());
        MRGSPurchaseItem item = productInfoInternal.isPresent() ?
                productInfoInternal.get() : new MRGSPurchaseItem(purchase.getSku());
        final String developerPayload = getDeveloperPayload(purchase.getSku()).orElse("");

        MRGSBankPurchaseResult purchaseResult = new MRGSBankPurchaseResult(purchase.getSku(),
                item, transaction, developerPayload);
        callPurchasePendingledDelegate(purchaseResult);
    }

    /**
     * Needs the SKU to be cached, otherwise it fails with code 3. It stamps the transaction id,
     * state and token onto the cached item, an object shared with the product map. A transaction
     * already stored for the current user is reported as success at once. Anything else becomes
     * currentPurchaseResult and is sent for server verification.
     */
    private void purchaseComplete(Purchase purchase){
        MRGSLog.function();
        final Optional<MRGSGooglePurchaseItem> itemOpt = getProductInfoInternal(purchase.getSku());

        if(itemOpt.isPresent()){

            final MRGSGooglePurchaseItem item = itemOpt.get();
            final String purchaseInfo = item.rawPurchaseInfo;
            final String purchaseData = purchase.getOriginalJson();
            final String dataSignature = purchase.getSignature();
            // The payload stored at purchase time, or "" when none is found.
            final String payload = getOriginalDeveloperPayload(purchase.getSku()).orElse("");

            logPurchase(purchaseInfo, purchaseData, dataSignature, payload);
            sendPurchaseToTracker(purchaseInfo, purchaseData, dataSignature);
            MRGSBankTransaction bankTransaction = MRGSBankTransaction.fromPurchase(purchase);
            item.transactionId = bankTransaction.getTransactionIdentifier();
            item.resultCode = purchase.getPurchaseState();
            item.purchaseToken = purchase.getPurchaseToken();


            Optional<MRGSBankPurchaseResult> purchaseResult = Optional.of(
                    new MRGSBankPurchaseResult(item.getSku(), item, bankTransaction, payload));

            // Транзакция уже подтверждена ранее
            if( transactions.isExist(bankTransaction.getTransactionIdentifier(), MRGSUsers.instance().getCurrentUserIdOptional().orElse("")) ){
                callPurchaseSuccessfullDelegate(purchaseResult);
                return;
            }

            // Set before the request is queued, so that the later server answer, through
            // requestSuccess to consume or acknowledge, reports this result.
            currentPurchaseResult = purchaseResult;

            sendRequestToServer(purchase, item, payload);
        }
        else {
            final MRGSError err = MRGSBillingError.MRGSBillingError(
                    3,
                    "[MRGS] purchaseComplete. Ошибка при покупке item is null");
            requestFail(err, getProductInfo(purchase.getSku()));
        }
    }

    /**
     * Builds and queues the receipt check for the server, but only when the SKU is not already
     * under verification. The SKU stays in productsOnVerification until requestSuccess or
     * requestFail removes it. A second PURCHASED update for the same SKU during that time sends
     * nothing.
     */
    private void sendRequestToServer(final Purchase purchase, MRGSGooglePurchaseItem item, final String payload) {
        //если покупка уже на верификации больше не посылаем запрос на информации о товаре
        if (!productsOnVerification.contains(purchase.getSku())){
            // The receipt is a JSON object holding the purchase signature and its original JSON.
            final String transactionReceipt = MRGSJson.stringWithMap(new MRGSMap()
                    .addObject("signature", purchase.getSignature())
                    .addObject("data", purchase.getOriginalJson())
            );

            MRGSRequest.BankCheckReceipt billing2SendBuilder = new MRGSRequest.BankCheckReceipt(false);
            billing2SendBuilder.setGooglePurchaseInfo(item.rawPurchaseInfo, purchase.getOriginalJson(), purchase.getSignature());
            // The price comes from micros when they are positive and a currency code exists; for
            // example, 1990000 micros give 1.99 in that currency. Otherwise the item's price field
            // is sent instead.
            if (item.getSkuDetails().getPriceAmountMicros() > 0 && !MRGSStringUtils.isEmpty(item.getSkuDetails().getPriceCurrencyCode())) {
                double price = ((double) item.getSkuDetails().getPriceAmountMicros()) * 0.000001;
                billing2SendBuilder.setPrice(price, item.getSkuDetails().getPriceCurrencyCode());
            } else {
                billing2SendBuilder.setPrice(item.price);
            }

            billing2SendBuilder
                    .setProductDescription(item.description)
                    .setProductTitle(item.title)
                    .setProductSku(item.sku)
                    .setTransactionReceipt(transactionReceipt)
                    .setTransactionId(item.transactionId)
                    .setDeveloperPayload(payload)
                    .setBilling("google");

            // For "cons" items the user is taken from the stored payload first, then from the
            // current user, then "". Other types use the current user or "".
            if (item.type.equals("cons")) {
                final Optional<String> optional = getUserFromDeveloperPayload(purchase.getSku());
                billing2SendBuilder.setUserId(optional.orElse(MRGSUsers.instance().getCurrentUserIdOptional().orElse("")));
            } else {
                billing2SendBuilder.setUserId(MRGSUsers.instance().getCurrentUserIdOptional().orElse(""));
            }


            // A purchase with an empty order id is flagged as a promo purchase.
            if (MRGSStringUtils.isEmpty(purchase.getOrderId())) {
                billing2SendBuilder.setPromoFlag(true);
            }
            // Introductory price
            if (item.hasIntroductoryPrice()) {
                // The introductory price is converted from micros in the same way and uses the
                // regular price's currency code; when micros or currency are missing, the
                // introductory price string is sent instead.
                if (item.getSkuDetails().getIntroductoryPriceAmountMicros() > 0 && !MRGSStringUtils.isEmpty(item.getSkuDetails().getPriceCurrencyCode())) {
                    double price = ((double) item.getSkuDetails().getIntroductoryPriceAmountMicros()) * 0.000001;
                    billing2SendBuilder.addOfferPrice(price, item.getSkuDetails().getPriceCurrencyCode());
                } else {
                    billing2SendBuilder.addOfferPrice(item.getSkuDetails().getIntroductoryPrice());
                }
            }
            billing2SendBuilder.setProductType(item.type);

            MRGSLog.vp("billing params2Send = " + billing2SendBuilder.build());
            // The SKU is marked only after the request is built, just before it enters the
            // transfer buffer.
            productsOnVerification.add(purchase.getSku());
            MRGSTransferManager.addToSendingBuffer(billing2SendBuilder);
            MRGSLog.v("информация о товаре отправлена");

        }
    }

    /**
     * Logs the error, sends its text to the pay log server, attaches the payload stored for the
     * item's SKU, and dispatches a failure result. A null item gives an empty product id and a
     * payload lookup with a null SKU.
     */
    final void requestFail(MRGSError error, MRGSPurchaseItem item) {
        MRGSLog.function(true);
        String errorText = error.getErrorText();
        MRGSPayLog.log("requestFail", "Answer from server " + errorText, item);
        MRGSPayLog.instance().sendToServer(errorText);

        final String productIdentifier = item != null ? item.getSku() : "";
        Optional<String> developerPayload = getDeveloperPayload(item != null ? item.getSku()  : null);
        MRGSBankPurchaseResult purchaseResult = new MRGSBankPurchaseResult(productIdentifier,
                item, error, developerPayload.orElse(""));

        callPurchaseFailedDelegate(purchaseResult);
    }

    /**
     * Looks up the cached item for this item's SKU and copies the caller's payload onto that
     * shared cached object. Returns empty for a null item or an uncached SKU.
     */
    private Optional<MRGSGooglePurchaseItem> getProductInfoInternal(MRGSPurchaseItem purchaseItem){

        MRGSLog.function();
        if(purchaseItem != null &&
                products.containsKey(purchaseItem.getSku())){
            Optional<MRGSGooglePurchaseItem> itemOptional = getProductInfoInternal(purchaseItem.getSku());
            if(itemOptional.isPresent()){
                itemOptional.get().setDeveloperPayload(purchaseItem.getDeveloperPayload());
                return itemOptional;
            }
        }

        MRGSLog.d("getProductInfoInternal purchaseItem is: " + null);
        return Optional.empty();
    }

    /**
     * A null id or uncached id gives empty; ofNullable covers a mapping that holds null.
     */
    private Optional<MRGSGooglePurchaseItem> getProductInfoInternal(String itemId){

        MRGSLog.function();
        if(itemId != null &&
                products.containsKey(itemId)){
            MRGSGooglePurchaseItem item = products.get(itemId);

            MRGSLog.d("getProductInfoInternal item is: " + item);
            return Optional.ofNullable(item);
        }
        MRGSLog.d("getProductInfoInternal item is: " + null);
        return Optional.empty();

    }

    // BillingListener interface
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The setup result decides connected, and the queued requests are posted in both cases;
        // each of them must then cope with billing being unavailable.
        connecting = false;
        connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        if (!connected) {
            MRGSLog.d("MRGSGoogleBilling can not connect to billing service " + billingResult.getDebugMessage());
        } else {
            MRGSLog.d("MRGSGoogleBilling onBillingSetupFinished");
        }
        proceedRequestQueue();
    }

    @Override
    public void onBillingServiceDisconnected() {
        MRGSLog.d("MRGSGoogleBilling onBillingServiceDisconnected");
        connecting = false;
        connected = false;
        // Reconnects at once only while the app is active; otherwise onResume reconnects later.
        if(MRGService.instance()._isAppActive) {
            connectToService();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        MRGSLog.function();

        // OK with a null list does not count as a purchase and falls to the error branch, for
        // example as "onPurchasesUpdated with responseCode: 0".
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // произошла покупка
            MRGSMetrics.addMetric(-2, 1, 1, 3);
            proceedPurchasesAsync(list);

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //покупка была отменена пользователем
            MRGSMetrics.addMetric(-2, 1, 2, 12);
            userCanceledPurchases(Optional.ofNullable(list));

        } else {
            // обрабатываем ошибку
            MRGSMetrics.addMetric(-2, 1, 2, 4);
            String errorMsg = billingResult.getDebugMessage();
            String message = MRGSStringUtils.isNotEmpty(errorMsg) ?
                    "onPurchasesUpdated with debugMessage: " + errorMsg :
                    "onPurchasesUpdated with responseCode: " + billingResult.getResponseCode();
            proceedPurchasesError(Optional.ofNullable(list), billingResult.getResponseCode(), message);
        }
    }

    @Override
    public void onPause() {
        MRGSLog.function();
    }

    @Override
    public void onResume() {
        // Reconnects on resume; connectToService does nothing when already connected or
        // connecting.
        connectToService();
    }

    // MRGSBilling interface
    @Override
    public void autoRestoreTransactions(boolean autoRestore) {
        MRGSLog.v("autoRestoreTransactions is " + (autoRestore ? "enabled" : "disabled"));
        autoRestoreTransactions = autoRestore;
    }

    @Override
    public void buyItem(String productIdentifier) {
        MRGSLog.function();
        // Overload chain: buyItem(id) passes to (id, null), which passes to (id, null, ""), which
        // builds a purchase request.
        this.buyItem(productIdentifier,null);
    }

    @Override
    public void buyItem(String productIdentifier, String subscriptionIdentifier) {
        MRGSLog.function();
        this.buyItem(productIdentifier,subscriptionIdentifier,"");
    }

    @Override
    public void buyItem(String productIdentifier, String subscriptionIdentifier, String developerPayload) {
        MRGSLog.function();
        // A null product id fails with code 3 and a null item before any request is built.
        if(productIdentifier==null){
            requestFail(MRGSBillingError.MRGSBillingError(
                    3,"Sku can not be null"),null);
            return;
        }
        MRGSBankPurchaseRequest purchaseRequest = new MRGSBankPurchaseRequest(productIdentifier, developerPayload);
        buyItemInternal(purchaseRequest);
    }

    @Override
    public void buyItem(MRGSBankPurchaseRequest purchaseRequest) {
        if(purchaseRequest==null){
            requestFail(MRGSBillingError.MRGSBillingError(
                    3,"MRGSBankPurchaseRequest can not be null"),null);
            return;
        }

        // A request carrying an old subscription id becomes a subscription change instead of a
        // plain purchase.
        if (purchaseRequest.oldSubscriptionIdentifier.isPresent()){
            this.changeItem(purchaseRequest.productIdentifier, purchaseRequest.oldSubscriptionIdentifier.get(),
                    purchaseRequest.developerPayload.orElse(""));
        } else {
            buyItemInternal(purchaseRequest);
        }
    }

    @Override
    public void buyItem(final MRGSPurchaseItem item) {
        MRGSLog.function();
        // A null item goes through the null-id path and fails with "Sku can not be null".
        if(item==null){
            this.buyItem(null,null,"");
            return;
        }
        this.buyItem(item.getSku(),null, item.getDeveloperPayload());
    }

    /**
     * Both SKUs must be in the product cache; if either is missing, the call fails with code 3 and
     * a null item. The setSku calls write back the same keys the items were found under.
     */
    @Override
    public void changeItem(String productIdentifier, String oldProductIdentifier, String developerPayload) {
        MRGSLog.function();

        Optional<MRGSGooglePurchaseItem> optionalItem = getProductInfoInternal(productIdentifier);
        Optional<MRGSGooglePurchaseItem> optionalOlditem = getProductInfoInternal(oldProductIdentifier);
        if (optionalItem.isPresent() && optionalOlditem.isPresent()) {
            MRGSGooglePurchaseItem newItem = optionalItem.get();
            MRGSGooglePurchaseItem oldItem = optionalOlditem.get();

            newItem.setSku(productIdentifier);
            oldItem.setSku(oldProductIdentifier);
            changeItemInternal(newItem, oldItem);
        } else {
            //item or oldItem is null
            requestFail(MRGSBillingError.MRGSBillingError(
                    3,"Sku can not be null"), null);
        }
    }

    @Override
    public void changeItem(String productIdentifier, String oldProductIdentifier, String subscriptionIdentifier, String developerPayload) {
        MRGSLog.function();

        Optional<MRGSGooglePurchaseItem> optionalItem = getProductInfoInternal(productIdentifier);
        Optional<MRGSGooglePurchaseItem> optionalOlditem = getProductInfoInternal(oldProductIdentifier);
        if (optionalItem.isPresent() && optionalOlditem.isPresent()) {
            MRGSGooglePurchaseItem newItem = optionalItem.get();
            MRGSGooglePurchaseItem oldItem = optionalOlditem.get();

            // The payload is written onto the cached new item, so getDeveloperPayload on that item
            // returns it in changeItemInternal.
            newItem.setDeveloperPayload(developerPayload);
            changeItemInternal(newItem, oldItem);
        } else {
            //item or oldItem is null
            requestFail(MRGSBillingError.MRGSBillingError(
                    3,"Sku can not be null"), null);
        }
    }

    @Override
    public void changeItem(MRGSPurchaseItem newItem, MRGSPurchaseItem oldItem) {
        MRGSLog.function();

        Optional<MRGSGooglePurchaseItem> optionalItem = getProductInfoInternal(newItem);
        Optional<MRGSGooglePurchaseItem> optionalOldItem = getProductInfoInternal(oldItem);
        if (optionalItem.isPresent() && optionalOldItem.isPresent()) {
            changeItemInternal(optionalItem.get(), optionalOldItem.get());
        } else {
            //item or oldItem is null
            requestFail(MRGSBillingError.MRGSBillingError(
                    3,"Sku can not be null"), null);
        }
    }

    /**
     * Answers at once when billing is available. Otherwise it queues a runnable that reports the
     * state after the setup result. Because the queue is drained even after a failed connection,
     * the callback can receive false.
     */
    @Override
    public void isBillingAvailable(Context context, final MRGSBillingAvailableCallback callback) {
        if (isBillingAvailable()) {
            if (callback != null) {
                callback.onAvailable(isBillingAvailable());
            }
            return;
        }
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAvailable(isBillingAvailable());
                        }
                    }
                });
            }
        });

    }

    private boolean isBillingAvailable() {
        // Both conditions are needed: connected tracks this object's callbacks, while isReady asks
        // the client itself.
        boolean result = connected && billingClient.isReady();
        MRGSLog.v("isBillingAvailable: " + result);
        return result;
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        MRGSLog.function();
        return isBillingAvailable();
    }

    /**
     * Opens the store's redeem page with the code appended to the query; nothing happens without a
     * current activity.
     */
    @Override
    public void redeemPromoCode(String promoCode) {
        Activity activity = MRGService.instance().getCurrentActivity();
        String url = "https://play.google.com/redeem?code=" + promoCode;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        if(activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public String getBillingName() {
        return "google";
    }

    /**
     * Rejects an empty request at once. Otherwise, once connected, it loads details batch by
     * batch, caches every valid item, and reports as invalid every requested SKU that the store
     * did not return. For example, requesting a, b and c when details come back for a and c gives
     * invalid [b].
     */
    @Override
    public void requestProductsInfoWithRequest(MRGSBankProductsRequest productsRequest) {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().loadBankProductsCalled();
        currentProductsRequest = Optional.of(productsRequest);

        if (productsRequest.isEmpty()) {
            callLoadProductsFinishedFailedDelegate(new MRGSBankProductsResponse(MRGSBillingError.MRGSBillingError(
                    3, "productsRequest with empty products")));
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsCollector skuDetailsCollector = new SkuDetailsCollector(productsRequest, billingClient, new SkuDetailsCollector.MRGSSkuDetailsListener() {
                    @Override
                    public void onSkuDetailsError(MRGSError error) {
                        MRGSBankProductsResponse response = new MRGSBankProductsResponse(error);
                        callLoadProductsFinishedFailedDelegate(response);
                    }

                    @Override
                    public void onSkuDetailsResponse(List<MRGSGooglePurchaseItem> validItems) {
                        for (MRGSGooglePurchaseItem item : validItems) {
                            addProductInfo(item);
                        }
                        LinkedList<String> invalidSkuList = new LinkedList<>();
                        HashSet<String> validSkySet = new HashSet<>();
                        for (MRGSGooglePurchaseItem item : validItems) {
                            validSkySet.add(item.getSku());
                        }
                        for (MRGSPair<String, String> requestSku : productsRequest.getItems()) {
                            if (!validSkySet.contains(requestSku.first)) {
                                invalidSkuList.add(requestSku.first);
                            }
                        }
                        final MRGSBankProductsResponse response = new MRGSBankProductsResponse(validItems, invalidSkuList);
                        callLoadProductsFinishedDelegate(response);
                    }
                });
                skuDetailsCollector.collect();
            }
        });

    }

    /**
     * After delivering products, the automatic restore runs, when enabled, from the UI thread; the
     * cache has just been filled, which restoreTransaction requires.
     */
    private void callLoadProductsFinishedDelegate(final MRGSBankProductsResponse response) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegateEx.isPresent()) {
                    delegateEx.get().onReceiveProductsResponce(response);
                }
                if (!delegateEx.isPresent() && delegate.isPresent()) {
                    delegate.get().loadProductsDidFinished(MRGSGoogleBillingV2.this, response.validItems);
                }
                if (autoRestoreTransactions) {
                    restoreTransaction();
                }
            }
        });
    }

    @Override
    public void getProductsInfoWithTypes(ArrayList<Pair<String, String>> productsIdsWithTypes) {
        MRGSLog.function();
        MRGSBillingEntities.MRGSBankProductsRequest productsRequest = new MRGSBillingEntities.MRGSBankProductsRequest();
        for (Pair<String, String> pair: productsIdsWithTypes){
            productsRequest.add(pair.first, pair.second);
        }

        requestProductsInfoWithRequest(productsRequest);
    }

    @Override
    public void getProductsInfoFromPurchaseInfo(ArrayList<MRGSPurchaseItem> products) {
        MRGSLog.function();
        if (products != null && !products.isEmpty()) {
            ArrayList<Pair<String, String>> productsIdsWithTypes = new ArrayList<>(products.size());
            for (MRGSPurchaseItem item : products) {
                Pair<String, String> pair = new Pair<>(item.getSku(), item.getType());
                productsIdsWithTypes.add(pair);
            }

            getProductsInfoWithTypes(productsIdsWithTypes);
        } else {
            callLoadProductsFinishedFailedDelegate(
                    new MRGSBankProductsResponse(MRGSBillingError.MRGSBillingError(
                            3, "getProductsInfoFromPurchaseInfo with empty products")));
        }
    }

    private void callLoadProductsFinishedFailedDelegate(final MRGSBankProductsResponse response) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegateEx.isPresent()) {
                    delegateEx.get().onReceiveProductsError(response);
                }

                if (!delegateEx.isPresent() && delegate.isPresent()) {
                    // The plain delegate has no error callback, so a failed load reaches it as a
                    // finished load with an empty list.
                    ArrayList<MRGSPurchaseItem> items = new ArrayList<>();
                    delegate.get().loadProductsDidFinished(MRGSGoogleBillingV2.this, items);
                }
            }
        });
    }

    /**
     * Must run before any other use: it builds the client with pending purchases enabled and this
     * object as purchase listener, loads the stored transactions, and starts the first connection.
     */
    void init(final Context context) {
        MRGSLog.v("MRGSGoogleBillingV2 init");

        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        connected = false;
        transactions.loadData();
        connectToService();
    }

    /**
     * Re-processes every owned purchase. It needs a non-empty product cache and runs one restore
     * at a time. On a background thread it queries in-app and subscription purchases in turn,
     * skipping a type whose query fails. With nothing found it completes at once; otherwise each
     * purchase goes through proceedPurchase and the countdown in
     * callTransactionRestoreCompleteIfNeed fires completion.
     */
    @Override
    public void restoreTransaction() {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().bankRestoreProductsCalled();
        if (products.isEmpty()) {
            MRGSLog.v("restoreTransaction called but products list is empty");
            return;
        }
        if (restoreTransactionRunning) {
            MRGSLog.v("restoreTransaction is already running");
            return;
        }
        // Set before the work is queued, so a second call made while it waits for a connection
        // also returns early.
        restoreTransactionRunning = true;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                MRGSThreadUtil.invokeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Emptied first so entries left from an earlier restore do not count
                        // towards this one.
                        purchasesToBeRestored.clear();
                        String[] types = {BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS};
                        for (String type : types) {
                            Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(type);
                            if (purchaseResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                purchasesToBeRestored.addAll(purchaseResult.getPurchasesList());
                            } else {
                                MRGSLog.v("restoreTransaction: " + purchaseResult.getBillingResult().getDebugMessage());
                            }
                        }

                        if (purchasesToBeRestored.isEmpty()) {
                            MRGSLog.v("restoreTransaction list is empty");
                            restoreTransactionRunning = false;
                            callTransactionRestoreComplete();
                        } else {
                            for (Purchase purchase : purchasesToBeRestored) {
                                proceedPurchase(purchase);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setDelegate(MRGSBillingDelegate delegate) {
        MRGSLog.function();
        this.delegate = Optional.ofNullable(delegate);
    }

    @Override
    public void setDelegateEx(MRGSBillingDelegateEx delegateEx) {
        MRGSLog.function();
        this.delegateEx = Optional.ofNullable(delegateEx);
    }

    @Override
    public MRGSPurchaseItem getProductInfo(String itemId) {
        Optional<MRGSGooglePurchaseItem> optional = getProductInfoInternal(itemId);
        // Never returns null: an uncached id gives a bare item carrying just that id.
        return optional.isPresent() ? optional.get() : new MRGSPurchaseItem(itemId);
    }

    // package scope

    @Override
    void requestFail(int resultCode, String answer, String sku, MRGSMap sendingParams) {
        String productIdentifier = sku;
        if (productIdentifier == null && currentPurchaseRequest.isPresent()) {
            productIdentifier = currentPurchaseRequest.get().getProductIdentifier();
        }

        Optional<MRGSGooglePurchaseItem> purchaseItemOptional = getProductInfoInternal(productIdentifier);
        if (purchaseItemOptional.isPresent()) {
            productsOnVerification.remove(productIdentifier);
        } else {
            productsOnVerification.clear();
        }

        requestFail(MRGSBillingError.MRGSBillingError(resultCode, answer),
                purchaseItemOptional.isPresent() ? purchaseItemOptional.get() : null);
    }

    /**
     * Server-side success. An empty SKU is recovered from the item purchase info kept in the
     * sending parameters. A cached product leaves the verification set and is consumed or
     * acknowledged; an unknown one clears the whole set and fails with code 3.
     */
    @Override
    void requestSuccess(String answer, String sku, MRGSMap sendingParams) {
        MRGSLog.function(true);
        MRGSLog.v("MRGSGoogleBilling requestSuccess answer: " + answer);
        String productIdentifier = sku;
        // Reads the sending parameters under SENDING_PARAMS; a null value skips the SKU recovery
        // below.
        MRGSMap item_params = (MRGSMap) sendingParams.get("SENDING_PARAMS");
        if (MRGSStringUtils.isEmpty(productIdentifier)
                && item_params != null) {
            String googleItems = (String) item_params.get("GOOGLE_ITEM");
            if (!MRGSStringUtils.isEmpty(googleItems)) {
                MRGSPurchaseItem item = MRGSPurchaseItem.createWithPurchaseInfo(googleItems);
                productIdentifier = item.getSku();
            }
        }
        Optional<MRGSGooglePurchaseItem> purchaseItemOptional = getProductInfoInternal(productIdentifier);
        if (purchaseItemOptional.isPresent()) {
            productsOnVerification.remove(productIdentifier);
            requestSuccess(answer, purchaseItemOptional.get());
        } else {
            productsOnVerification.clear();
            requestFail(MRGSBillingError.MRGSBillingError(
                    3,"Unknown sku: " + productIdentifier), new MRGSPurchaseItem(productIdentifier));
        }
    }

    /**
     * Items typed "cons" are consumed, which lets them be bought again; all other types are
     * acknowledged.
     */
    private void requestSuccess(String answer, MRGSGooglePurchaseItem item) {
        MRGSLog.function(true);
        if (item == null) {
            return;
        }
        if (item.getType().equals("cons")) {
            consumeBuyedItemAsync(answer, item);
        } else {
            acknowladgeBoughtItemAsync(answer, item);
        }
    }

    /**
     * Loads SKU details in at most two batches, in-app first and then subscriptions, issuing one
     * query at a time and starting the next one from the previous callback. The first error aborts
     * the whole load and reports only the error, dropping items already collected.
     */
    private static class SkuDetailsCollector implements SkuDetailsResponseListener {

        /**
         * Keeps the caller's type string for each SKU, for example "cons", which fillResult then
         * sets on the built item in place of the store's type. With duplicate SKUs the last type
         * wins.
         */
        private final TreeMap<String, String> skusWithTypes = new TreeMap<>();
        private BillingClient client;
        private MRGSSkuDetailsListener listener;
        private final ArrayList<MRGSGooglePurchaseItem> validItems;
        private final Queue<MRGSPair<String, List<String>>> items = new LinkedList<>();

        SkuDetailsCollector(MRGSBankProductsRequest request, BillingClient client, MRGSSkuDetailsListener listener) {
            this.client = client;
            this.listener = listener;
            this.validItems = new ArrayList<>(request.getItems().size());

            ArrayList<String> inappSkus = new ArrayList<>();
            ArrayList<String> subsSkus = new ArrayList<>();


            for (MRGSPair<String, String> pair : request.getItems()) {
                skusWithTypes.put(pair.first, pair.second);
                // Every type other than SUBS goes into the in-app batch.
                if (BillingClient.SkuType.SUBS.equals(pair.second)) {
                    subsSkus.add(pair.first);
                } else {
                    inappSkus.add(pair.first);
                }
            }

            if (inappSkus.size() > 0) {
                items.add(new MRGSPair<>(BillingClient.SkuType.INAPP, inappSkus));
            }
            if (subsSkus.size() > 0) {
                items.add(new MRGSPair<>(BillingClient.SkuType.SUBS, subsSkus));
            }
        }

        private void fillResult(List<SkuDetails> details) {
            for (SkuDetails detail : details) {
                MRGSGooglePurchaseItem item = MRGSGooglePurchaseItem.fromGoogleDetails(detail);
                item.type = skusWithTypes.get(detail.getSku());
                validItems.add(item);
            }
        }

        /**
         * Takes the next batch, or delivers the collected items when none are left. For a mixed
         * request the sequence is: collect, in-app query, callback, collect, subscription query,
         * callback, collect, deliver.
         */
        void collect() {
            MRGSPair<String, List<String>> next = items.poll();
            if (next != null) {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(next.second).setType(next.first);
                client.querySkuDetailsAsync(params.build(), this);
            } else {
                listener.onSkuDetailsResponse(validItems);
            }
        }

        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                fillResult(skuDetailsList);
                collect();
            } else {
                String errorMessage = "Error loading skuDetails. Response code: " + result.getResponseCode();
                MRGSLog.error(errorMessage);
                // The error code is always 1; the billing client's own response code appears only
                // in the message text.
                listener.onSkuDetailsError(MRGSBillingError.GoogleBillingError(1, errorMessage));
            }
        }

        /**
         * Exactly one of these two methods is called for each collection: the error method on the
         * first failed batch, or the response method once every batch has succeeded.
         */
        public interface MRGSSkuDetailsListener {
            public void onSkuDetailsResponse(List<MRGSGooglePurchaseItem> validItems);
            public void onSkuDetailsError(MRGSError error);
        }
    }

    

}
