/*
 * Runs the game activity under Robolectric, with shadows standing in for the native bridge and
 * several static hooks, so each call meant for the engine lands as a string in the shared engine
 * queue. Before each test the stub server is started, the queue and recorded messages are cleared,
 * a recorder joins the shared message dispatcher, and a fresh activity is built. Assertions poll
 * the queue with awaitEngine, inspect dialogs and started activities through shadows, or compare
 * AppEventsLogger events. The logger's event list is not cleared between tests, so event checks
 * count from a size taken before the action.
 */
package ru.pelraro.games.BattleCore;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.fyber.Fyber;
import com.fyber.ads.ofw.OfferWallActivity;

import host.MrgsBackend;
import host.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.games.BattleCore.messages.AuthorizationMessage;
import ru.pelraro.games.BattleCore.messages.IMessage;
import ru.pelraro.games.BattleCore.messages.IMessageReceiver;
import ru.pelraro.games.BattleCore.messages.PurchaseCompleteMessage;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.messages.TutorialCompleteMessage;
import ru.pelraro.games.BattleCore.modules.FBTrackingModule;
import ru.pelraro.games.BattleCore.modules.fyber.FyberHelper;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.Wait;
import ru.pelraro.mrgservice.advertising.history.AdvertHistoryManager;
import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.games.BattleCore.ShadowJniBridge.awaitEngine;
import static ru.pelraro.games.BattleCore.ShadowJniBridge.engine;
import static ru.pelraro.games.BattleCore.ShadowJniBridge.idle;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJniBridge.class, BattleCoreTest.ShadowFBTrackingModule.class, BattleCoreTest.ShadowFyberHelper.class,
        BattleCoreTest.ShadowStatisticsManager.class})
public class BattleCoreTest {

    // Fixes the character level at 7 and returns a settable registration timestamp, which
    // purchaseAfter moves to place a purchase a chosen number of seconds after registration.
    @Implements(FBTrackingModule.class)
    public static class ShadowFBTrackingModule {
        static int registered;

        @Implementation
        public static int getCharacterLevel() {
            return 7;
        }

        @Implementation
        public static int getRegistrationTimestamp() {
            return registered;
        }
    }

    // Offer wall availability goes to the engine queue, and needRequestVideo returning false keeps
    // video requests out of the offer wall flow under test.
    @Implements(FyberHelper.class)
    public static class ShadowFyberHelper {
        @Implementation
        protected static void offerWallAvailabilityChanged(boolean available) {
            engine.add("offerWall " + available);
        }

        @Implementation
        protected static boolean needRequestVideo() {
            return false;
        }
    }

    // Each engine-bound statistics callback is recorded as a string in the queue instead of
    // reaching native code.
    @Implements(StatisticsManager.class)
    public static class ShadowStatisticsManager {
        @Implementation
        protected static void updateProducts(String products) {
            engine.add("updateProducts " + products);
        }

        @Implementation
        protected static void setFastExchange() {
            engine.add("setFastExchange");
        }

        @Implementation
        protected static void onPurchaseFail(String sku) {
            engine.add("onPurchaseFail " + sku);
        }

        @Implementation
        protected static void enableAdmanShowcase(boolean available) {
            engine.add("showcase " + available);
        }
    }

    /** The messages dispatched since the test started. */
    static final List<IMessage> messages = Collections.synchronizedList(new ArrayList<IMessage>());
    // Records every dispatched message in arrival order, which the authorization and purchase
    // tests index into.
    static final IMessageReceiver recorder = message -> {
        messages.add(message);
        return false;
    };

    BattleCoreActivity activity;

    @Before
    public void start() {
        StubServer.start();
        engine.clear();
        messages.clear();
        SharedMessageDispatcher.getInstance().addReceiver(recorder);
        // The activity is built only after the recorder is registered, so messages sent during its
        // setup are captured too.
        activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
    }

    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (AppEventsLogger.Event event : AppEventsLogger.getEvents())
            names.add(event.name);
        return names;
    }

    private static void requestStorage() {
        // Requests permission type 2 with distinct texts, so a test can tell the rationale dialog
        // ("why") from the settings dialog ("settings") by the message alone.
        Permissions.requestPermission(2, "header", "why", "ok", "cancel", "canceled", "settings", "open", "settings canceled");
        idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void storagePermissionShowsRationaleOrAsksTheSystem() {
        ShadowActivity shadow = shadowOf(activity);
        // When the system says to show a rationale, a dialog with the rationale text appears and
        // no system permission request is made yet.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        requestStorage();
        assertEquals("why", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadow.getLastRequestedPermission());

        ShadowAlertDialog.reset();
        // Without a rationale, no dialog appears and the system is asked directly for write
        // storage.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        requestStorage();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);

        // Denied for good ("don't ask again"): the settings rationale shows.
        int code = shadow.getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("settings", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void grantedPermissionReachesTheEngineOnTheGlThread() throws InterruptedException {
        requestStorage();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The expected string includes the thread name, so this passes only if permissionGranted
        // reaches the engine from a thread named GLThread, not from the main thread.
        awaitEngine("permissionGranted 2 GLThread");
    }

    @Test
    public void tutorialCompletionIsLogged() {
        int before = AppEventsLogger.getEvents().size();
        // Dispatching through the shared dispatcher is expected to log exactly one event, read at
        // the index where the list ended before.
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(new TutorialCompleteMessage());
        assertEquals(before + 1, AppEventsLogger.getEvents().size());
        assertEquals("fb_mobile_tutorial_completion", events().get(before));
    }

    private static List<String> purchaseAfter(String sku, int secondsSinceRegistration) {
        // Sets registration to now in whole seconds minus the offset; for day / 2 that is 43200
        // seconds before the purchase.
        ShadowFBTrackingModule.registered = (int) (ShadowSystem.currentTimeMillis() / 1000) - secondsSinceRegistration;
        int before = AppEventsLogger.getEvents().size();
        FBTrackingModule.logPurchase(sku);
        List<String> names = events();
        return names.subList(before, names.size());
    }

    @Test
    public void purchasesFallInTheirBuckets() {
        int day = 60 * 60 * 24;
        // A purchase 12 hours after registration falls in every bucket; at 3 days the 1D bucket
        // drops, at 10 days the 7D bucket, and at 30 days only PurchasesAll is left.
        assertEquals(List.of("fb_mobile_purchase", "PurchasesAll", "Purchases28D", "Purchases7D", "Purchases1D"), purchaseAfter("gems_100", day / 2));
        assertEquals(List.of("fb_mobile_purchase", "PurchasesAll", "Purchases28D", "Purchases7D"), purchaseAfter("gems_100", 3 * day));
        assertEquals(List.of("fb_mobile_purchase", "PurchasesAll", "Purchases28D"), purchaseAfter("gems_100", 10 * day));
        assertEquals(List.of("fb_mobile_purchase", "PurchasesAll"), purchaseAfter("gems_500", 30 * day));
        // An unknown SKU is expected to log no event at all.
        assertEquals(List.of(), purchaseAfter("unknown", day));
        AppEventsLogger.Event last = AppEventsLogger.getEvents().get(AppEventsLogger.getEvents().size() - 1);
        // The unknown SKU logged nothing, so the last event comes from the gems_500 purchase, with
        // value 3.99 and the level 7 supplied by the shadow.
        assertEquals(3.99, last.value, 0.001);
        assertEquals("7", last.parameters.getString("fb_level"));
    }

    @Test
    public void fyberOfferWallReachesTheEngineShowsAndIsRequestedAgain() throws InterruptedException {
        activity.getFyberHelper().init(Configuration.FYBER_APP_KEY, Configuration.FYBER_TOKEN, "7");
        // Advances the main looper by 15 seconds so delayed offer wall work has run before
        // availability is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        awaitEngine("offerWall true");

        activity.getFyberHelper().showOfferWall();
        idle();
        // Showing the offer wall starts OfferWallActivity for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OfferWallActivity.class.getName(), started.intent.getComponent().getClassName());

        // After the result the helper reports the wall unavailable and then available again;
        // awaitEngine drops entries before each match, so this checks that order.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        awaitEngine("offerWall false");
        awaitEngine("offerWall true");
    }

    @Test
    public void authorizeStartsTheServicesAndTheEngineOpensTheAds() throws Exception {
        // A history of this test's own: the process-wide one may hold other tests' views.
        Field history = AdvertHistoryManager.class.getDeclaredField("instance");
        history.setAccessible(true);
        // Nulling the static instance makes the next getInstance call build a new history, so the
        // counts below start from zero.
        history.set(null, null);

        StatisticsManager.authorize(42);
        awaitEngine("showcase true");
        assertEquals("42", MRGSUsers.instance().getCurrentUserId());
        // Registration is dispatched before the authorization message, and both follow from
        // authorize(42).
        assertEquals("CoreMessageType.USER_REGISTERED", messages.get(0).getType());
        assertEquals(42, ((AuthorizationMessage) messages.get(1)).getUserId());
        assertEquals("42", Fyber.getConfig().getUserId());

        StatisticsManager.openMoreGames();
        idle();
        // Opening more games is expected to record two showed adverts in the history.
        assertEquals(2, AdvertHistoryManager.getInstance().getShowedAdverts().size());

        // The fullscreen advert opens once loaded and is released once viewed.
        StatisticsManager.openFullscreen();
        Wait.until(() -> AdvertHistoryManager.getInstance().getShowedAdverts().size() == 3);
    }

    @Test
    public void engineOpensTheSupportScreen() {
        StatisticsManager.openSupport();
        idle();
        // The support request must start the support activity from the game activity.
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyGamesSupportActivity.class.getName(), support.getComponent().getClassName());
    }

    @Test
    public void productsAndPurchasesReachTheEngine() throws InterruptedException {
        MRGSUsers.instance().setUserId("42");
        StatisticsManager.getProductsInfo("gems_100;gems_500");
        // Product info reaches the engine as semicolon-separated SKU and price pairs, in the order
        // asked.
        awaitEngine("updateProducts gems_100;$0.99;gems_500;$3.99");

        // The first buy is expected to fail; the next succeeds only after the billing stub is told
        // to pay and the backend stub to accept the receipt.
        StatisticsManager.buy("gems_100");
        awaitEngine("onPurchaseFail gems_100");

        int before = AppEventsLogger.getEvents().size();
        BillingClient.payNextPurchase();
        MrgsBackend.acceptNextReceipt();
        StatisticsManager.buy("gems_500");
        // setFastExchange marks the completed purchase, after which the last dispatched message
        // holds its SKU and a PurchasesAll event has been logged.
        awaitEngine("setFastExchange");
        assertEquals("gems_500", ((PurchaseCompleteMessage) messages.get(messages.size() - 1)).getItem().sku);
        assertTrue(events().lastIndexOf("PurchasesAll") >= before);

        // The service's own error (no user) is a game-error metric 500.
        MRGSUsers.instance().logoutCurrentUser();
        StatisticsManager.buy("gems_100");
        awaitEngine("onPurchaseFail gems_100");
        Wait.until(() -> metricSent("500"));
    }

    private static boolean metricSent(String objectId) {
        // Scans each request recorded under /api/ for metricId 204 with the given objectId.
        for (StubServer.Request request : StubServer.start().received("/api/"))
            if ("204".equals(request.params.get("metricId")) && objectId.equals(request.params.get("objectId")))
                return true;
        return false;
    }
}
