package ru.pelraro.games.BattleCore;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.messages.TutorialCompleteMessage;
import ru.pelraro.games.BattleCore.modules.FBTrackingModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BattleCoreTest.ShadowJniBridge.class, BattleCoreTest.ShadowFBTrackingModule.class})
public class BattleCoreTest {

    /** What the Java side handed to the engine, with the thread it ran on. */
    static final LinkedBlockingQueue<String> engine = new LinkedBlockingQueue<>();

    @Implements(JniBridge.class)
    public static class ShadowJniBridge {
        @Implementation
        public static void permissionGranted(int permissionType) {
            engine.add("permissionGranted " + permissionType + " " + Thread.currentThread().getName());
        }
    }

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

    BattleCoreActivity activity;

    @Before
    public void start() {
        engine.clear();
        activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (AppEventsLogger.Event event : AppEventsLogger.getEvents())
            names.add(event.name);
        return names;
    }

    private static void requestStorage() {
        Permissions.requestPermission(2, "header", "why", "ok", "cancel", "canceled", "settings", "open", "settings canceled");
        idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void storagePermissionShowsRationaleOrAsksTheSystem() {
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        requestStorage();
        assertEquals("why", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadow.getLastRequestedPermission());

        ShadowAlertDialog.reset();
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
        assertEquals("permissionGranted 2 GLThread", engine.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void tutorialCompletionIsLogged() {
        int before = AppEventsLogger.getEvents().size();
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(new TutorialCompleteMessage());
        assertEquals(before + 1, AppEventsLogger.getEvents().size());
        assertEquals("fb_mobile_tutorial_completion", events().get(before));
    }

    private static List<String> purchaseAfter(String sku, int secondsSinceRegistration) {
        ShadowFBTrackingModule.registered = (int) (ShadowSystem.currentTimeMillis() / 1000) - secondsSinceRegistration;
        int before = AppEventsLogger.getEvents().size();
        FBTrackingModule.logPurchase(sku);
        List<String> names = events();
        return names.subList(before, names.size());
    }

    @Test
    public void purchasesFallInTheirBuckets() {
        int day = 60 * 60 * 24;
        assertEquals(List.of("fb_mobile_purchase", "PurchasesAll", "Purchases28D", "Purchases7D", "Purchases1D"), purchaseAfter("gold_100", day / 2));
        assertEquals(List.of("fb_mobile_purchase", "PurchasesAll", "Purchases28D", "Purchases7D"), purchaseAfter("gold_100", 3 * day));
        assertEquals(List.of("fb_mobile_purchase", "PurchasesAll"), purchaseAfter("gold_500", 30 * day));
        assertEquals(List.of(), purchaseAfter("unknown", day));
        AppEventsLogger.Event last = AppEventsLogger.getEvents().get(AppEventsLogger.getEvents().size() - 1);
        assertEquals(4.99, last.value, 0.001);
        assertEquals("7", last.parameters.getString("fb_level"));
    }
}
