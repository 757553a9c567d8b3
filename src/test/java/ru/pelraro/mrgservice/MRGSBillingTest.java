/*
 * Robolectric tests that drive MRGSBilling through loading products, buying, restoring and
 * changing subscriptions, and through the "huawei" and "samsung" billings. Payment and server
 * outcomes are set up per purchase with BillingClient.payNextPurchase, Iap.payNextPurchase,
 * IapHelper.payNextPurchase and MrgsBackend.acceptNextReceipt. Each Recorder callback becomes one
 * string in the shared events list, and await blocks until that exact string is present, so each
 * test reads as a list of expected outcomes. startService runs before every test and backToGoogle
 * after it. receipts counts the BankCheckReceipt requests the StubServer got for one sku, which
 * shows whether a purchase was sent for a server check.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.android.billingclient.api.BillingClient;
import com.huawei.hms.iap.Iap;
import com.my.tracker.MyTracker;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.MrgsBackend;
import host.StubServer;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsResponse;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankPurchaseResult;
import ru.pelraro.mrgservice.huawei.HuaweiBillingProxyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MRGSBillingTest {

    /**
     * Recorder appends from the threads that deliver billing callbacks while await reads from the
     * test thread, so every access goes through synchronizedList.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * One object serves both delegate kinds; tests that check the MRGSBankPurchaseResult style of
     * callback also register it with setDelegateEx.
     */
    private final Recorder recorder = new Recorder();
    private StubServer server;
    private Activity activity;

    @Before
    public void startService() {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRGService.service(activity, null, "app-4", "secret");
        // The user id is set before any purchase, so each test buys as "buyer-1".
        MRGSUsers.instance().setUserId("buyer-1");
        MRGSBilling.instance().setDelegate(recorder);
    }

    @After
    public void backToGoogle() {
        // Clears BillingClient's account state and goes back to the "google" billing, then drops
        // both delegates. Without this, a purchase, an owned item or the huawei or samsung switch
        // from one test would carry into the next.
        BillingClient.resetAccount();
        MRGSBilling.createInstance("google");
        MRGSBilling.instance().setDelegate(null);
        MRGSBilling.instance().setDelegateEx(null);
    }

    @Test
    public void productsAreSplitIntoValidAndInvalid() throws Exception {
        MRGSBilling.instance().setDelegateEx(recorder);
        // Three sku and type pairs: gems_100 as "cons", vip_month as "subs", and nope as "cons",
        // which the store is expected to reject and list as invalid.
        load("gems_100", "cons", "vip_month", "subs", "nope", "cons");
        await("valid [gems_100, vip_month] invalid [nope]");

        // An empty product list is expected to end in onReceiveProductsError with code 3. Idling
        // the main looper runs the posted callback at once, so the check needs no waiting.
        MRGSBilling.instance().getProductsInfoWithTypes(new ArrayList<Pair<String, String>>());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(events.contains("products error 3"));
    }

    @Test
    public void purchaseIsUnpaidUntilPaidAndThenCheckedByTheServer() throws Exception {
        load("gems_100", "cons", "gems_500", "cons");
        await("loaded [gems_100, gems_500]");

        // With no payNextPurchase armed, the purchase ends as user-canceled and no receipt reaches
        // the server, so the count stays 0.
        MRGSBilling.instance().buyItem("gems_100");
        await("fail gems_100 User canceled purchase");
        assertEquals(0, receipts("gems_100"));

        // Paying and accepting the receipt gives "complete ... OK", and exactly one
        // BankCheckReceipt for gems_100 is expected.
        BillingClient.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        MRGSBilling.instance().buyItem("gems_100");
        await("complete gems_100 OK");
        assertEquals(1, receipts("gems_100"));

        // Paid but with no acceptNextReceipt, the server's refusal comes back as the failure text
        // "[SrvAns]receipt not accepted".
        BillingClient.payNextPurchase();
        MRGSBilling.instance().buyItem("gems_500");
        await("fail gems_500 [SrvAns]receipt not accepted");
    }

    @Test
    public void restoreCompletesARecordedPurchaseWithoutTheServer() throws Exception {
        MRGSBilling.instance().setDelegateEx(recorder);
        load("no_ads", "noncons");
        await("valid [no_ads] invalid []");
        BillingClient.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        MRGSBilling.instance().buyItem("no_ads");
        await("complete no_ads");

        // Clearing first means "complete no_ads" can only come from the restore. The receipt count
        // stays at 1, so the restore completes without a second server check.
        events.clear();
        MRGSBilling.instance().restoreTransaction();
        await("restored");
        assertTrue(events.contains("complete no_ads"));
        assertEquals(1, receipts("no_ads"));

        // The non-consumable is already owned, so buying it again is expected to fail with error
        // code 7 through the Ex delegate.
        MRGSBilling.instance().buyItem("no_ads");
        await("fail no_ads 7");
    }

    @Test
    public void googlePurchaseReachesTheTrackerOnlyWhenEnabled() throws Exception {
        load("gems_100", "cons");
        await("loaded [gems_100]");
        // The tracker's event count is taken as a baseline, so only this purchase's increase is
        // checked, whatever earlier tests left there.
        int tracked = MyTracker.getEvents().size();
        BillingClient.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        MRGSBilling.instance().buyItem("gems_100");
        await("complete gems_100 OK");
        assertEquals(tracked + 1, MyTracker.getEvents().size());

        // Turning "enable" off in the "MyTracker" section must stop the next purchase from adding
        // an event, so the count stays at baseline + 1.
        new MRGSBillingModule().updateSdkParams(sdkParams("MyTracker", "enable", "false"));
        // await matches any earlier entry, and the expected string repeats here, so the list is
        // cleared before the second purchase.
        events.clear();
        BillingClient.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        MRGSBilling.instance().buyItem("gems_100");
        await("complete gems_100 OK");
        assertEquals(tracked + 1, MyTracker.getEvents().size());
    }

    @Test
    public void subscriptionChangeReplacesTheOwnedOne() throws Exception {
        load("vip_month", "subs", "vip_year", "subs");
        await("loaded [vip_month, vip_year]");
        // With no vip_month owned yet there is no purchase token to replace, so the change fails,
        // and the failure names the second argument, vip_month.
        MRGSBilling.instance().changeItem("vip_year", "vip_month", "");
        await("fail vip_month queryPurchases cannot return purchase token for old subscription");

        // Once vip_month is bought, the same change call succeeds and completes as vip_year.
        BillingClient.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        MRGSBilling.instance().buyItem("vip_month");
        await("complete vip_month OK");
        BillingClient.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        MRGSBilling.instance().changeItem("vip_year", "vip_month", "");
        await("complete vip_year OK");
    }

    @Test
    public void huaweiPurchaseGoesThroughTheProxyActivity() throws Exception {
        Bundle options = new Bundle();
        options.putString("billing", "huawei");
        // Initialising the module with billing "huawei" switches MRGSBilling.instance(), and the
        // test sets the delegate again on the instance it now returns.
        new MRGSBillingModule().init(MRGService.instance(), options, new Bundle());
        MRGSBilling.instance().setDelegate(recorder);
        // Only gems_100 is expected back; vip_month is not in the loaded list for this billing.
        MRGSBilling.instance().getProductsInfo(new ArrayList<>(Arrays.asList("gems_100", "vip_month")));
        await("loaded [gems_100]");

        // A baseline is taken so that exactly one new receipt is counted for this purchase.
        int receiptsBefore = receipts("gems_100");
        Iap.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        MRGSBilling.instance().buyItem("gems_100");
        // A purchase with this billing goes through HuaweiBillingProxyActivity, so the store page
        // must be played out before a result can arrive.
        runStorePage();
        await("complete gems_100 OK");
        assertEquals(1, receipts("gems_100") - receiptsBefore);

        // No payment is armed, so the store page returns code 60000, which is expected as the
        // failure text.
        MRGSBilling.instance().buyItem("gems_100");
        runStorePage();
        await("fail gems_100 [Billing] Huawei purchase ended with code 60000");

        // Cleared so the next await cannot match the "complete gems_100 OK" from the first
        // purchase.
        events.clear();
        Iap.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        MRGSBilling.instance().buyItem("gems_100");
        runStorePage();
        await("complete gems_100 OK");

        load("no_ads", "noncons");
        await("loaded [no_ads]");
        Iap.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        MRGSBilling.instance().buyItem("no_ads");
        runStorePage();
        await("complete no_ads OK");
        // The second purchase of the owned non-consumable fails at intent creation, before any
        // store page, so runStorePage is not called here.
        MRGSBilling.instance().buyItem("no_ads");
        await("fail no_ads [Billing] createPurchaseIntent: product owned no_ads");
    }

    @Test
    public void samsungPurchaseIsCheckedByTheServerAndConsumed() throws Exception {
        Bundle options = new Bundle();
        options.putString("billing", "samsung");
        // The "samsung" billing is started with "enable" set to "true" in the "SamsungBilling"
        // section of the SDK params.
        new MRGSBillingModule().init(MRGService.instance(), options, sdkParams("SamsungBilling", "enable", "true"));
        MRGSBilling.instance().setDelegate(recorder);
        MRGSBilling.instance().getProductsInfo(new ArrayList<>(Arrays.asList("gems_100", "nope")));
        await("loaded [gems_100]");

        // With no IapHelper payment armed, the purchase fails as canceled.
        MRGSBilling.instance().buyItem("gems_100");
        await("fail gems_100 [Billing] Samsung payment: payment canceled");

        IapHelper.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        MRGSBilling.instance().buyItem("gems_100");
        await("complete gems_100 OK");

        // Bought again (consumed after the accepted receipt), but the server refuses this one.
        IapHelper.payNextPurchase();
        MRGSBilling.instance().buyItem("gems_100");
        await("fail gems_100 [SrvAns]receipt not accepted");
    }

    /**
     * Builds a bundle that holds one section bundle with one string; for example ("MyTracker",
     * "enable", "false") gives {MyTracker: {enable: "false"}}.
     */
    private static Bundle sdkParams(String sdk, String key, String value) {
        Bundle section = new Bundle();
        section.putString(key, value);
        Bundle params = new Bundle();
        params.putBundle(sdk, section);
        return params;
    }

    /** Plays the device: opens the proxy activity, and the store's page answers with what it carries. */
    private void runStorePage() {
        // Builds the proxy activity from the intent that buyItem started on the game activity,
        // then answers the proxy's own startActivityForResult with RESULT_OK and that same intent
        // as data.
        HuaweiBillingProxyActivity proxy = Robolectric.buildActivity(HuaweiBillingProxyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult page = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(page.intent, Activity.RESULT_OK, page.intent);
    }

    /**
     * Takes sku and type in turns, for example ("gems_100", "cons", "gems_500", "cons") gives two
     * pairs. An odd count throws at skusAndTypes[i + 1].
     */
    private void load(String... skusAndTypes) {
        ArrayList<Pair<String, String>> products = new ArrayList<>();
        for (int i = 0; i < skusAndTypes.length; i += 2)
            products.add(new Pair<>(skusAndTypes[i], skusAndTypes[i + 1]));
        MRGSBilling.instance().getProductsInfoWithTypes(products);
    }

    private void await(String event) throws InterruptedException {
        // Matches the exact string anywhere in the list, including entries from earlier steps,
        // which is why tests clear events before waiting for a repeated string.
        Wait.until(() -> events.contains(event));
    }

    private int receipts(String sku) {
        int count = 0;
        // Each request whose path matches "/api/", whose query action is "BankCheckReceipt" and
        // whose productSku parameter equals sku adds one.
        for (StubServer.Request request : server.received("/api/"))
            if ("BankCheckReceipt".equals(request.query.get("action")) && sku.equals(request.params.get("productSku")))
                count++;
        return count;
    }

    private class Recorder implements MRGSBillingDelegate, MRGSBillingDelegateEx {
        @Override
        public void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items) {
            events.add("loaded " + skus(items));
        }

        @Override
        public void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String answer) {
            events.add("complete " + item.sku + " " + answer);
        }

        @Override
        public void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String error) {
            // Failures can come without an item; the string then reads "fail null <error>".
            events.add("fail " + (item != null ? item.sku : null) + " " + error);
        }

        @Override
        public void purchaseIsPending(MRGSBilling billing, MRGSPurchaseItem item) {
            events.add("pending " + item.sku);
        }

        @Override
        public void onReceiveProductsResponce(MRGSBankProductsResponse response) {
            // invalidItems is printed through its toString, for example "invalid [nope]".
            events.add("valid " + skus(response.validItems) + " invalid " + response.invalidItems);
        }

        @Override
        public void onReceiveProductsError(MRGSBankProductsResponse response) {
            events.add("products error " + response.error.getErrorCode());
        }

        @Override
        public void onReceiveSuccessfullPurchase(MRGSBankPurchaseResult result) {
            events.add("complete " + result.productIdentifier);
        }

        @Override
        public void onReceiveFailedPurchase(MRGSBankPurchaseResult result) {
            // Only the error code is recorded, so tests match on the code and not on a message.
            events.add("fail " + result.productIdentifier + " " + result.getError().getErrorCode());
        }

        @Override
        public void onReceiveCancelledPurchase(MRGSBankPurchaseResult result) {
            events.add("cancel " + result.productIdentifier);
        }

        @Override
        public void onReceivePendingPurchase(MRGSBankPurchaseResult result) {
            events.add("pending " + result.productIdentifier);
        }

        @Override
        public void onTransactionsRestoreCompleted() {
            events.add("restored");
        }

        private List<String> skus(List<MRGSPurchaseItem> items) {
            List<String> skus = new ArrayList<>();
            for (MRGSPurchaseItem item : items)
                skus.add(item.sku);
            return skus;
        }
    }
}
