/*
 * Exercises the mediation coordinator singleton against the bundled ad network adapters under
 * Robolectric. Each helper builds a per-network config map, hands it to coordinator.start and then
 * drains the main looper, because adapter setup and callbacks are posted there. Assertions read
 * the integration flags, the ordered events list filled by callbacks, or a Future produced on a
 * background thread. The coordinator is one shared INSTANCE, so every start call reconfigures the
 * same object, and each assertion reads whatever the latest start in the test left behind.
 */
package com.fyber.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.internal.AdEventListener;
import com.fyber.ads.internal.AdSpec;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.ads.interstitials.state.InterstitialAdCallback;
import com.fyber.ads.videos.mediation.TPNVideoEvent;
import com.fyber.exceptions.AdapterException;
import com.fyber.mediation.adcolony.AdColonyAdapter;
import com.fyber.mediation.provider.ProviderRequest;

import host.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import ru.pelraro.mrgservice.Wait;

@RunWith(RobolectricTestRunner.class)
public class MediationCoordinatorTest {

    /**
     * Shared singleton, not a fresh object per test, so state set by one test's start calls can
     * still be present in the next.
     */
    private final MediationCoordinator coordinator = MediationCoordinator.INSTANCE;
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    /**
     * Minimal rewarded-video ad spec, so checkVideoAvailability can be asked about a named
     * network.
     */
    private static final class Spec extends AdSpec<Spec, Object> {
        Spec(String network) {
            super(network, "1", "placement");
        }

        @Override
        protected AdFormat getAdFormat() {
            return AdFormat.REWARDED_VIDEO;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Arguments alternate key and value, so config("a", 1, "b", 2) gives {a=1, b=2}. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> config(Object... keysAndValues) {
        Map<String, Object> config = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) config.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return config;
    }

    private void start(String network, Map<String, Object> config) {
        Map<String, Map<String, Object>> configs = new HashMap<>();
        configs.put(network, config);
        coordinator.start(activity, configs);
        // Draining the looper here lets the adapters finish the startup work they post, before any
        // assertion reads the integration state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startAdColony(String... rewardedZones) {
        // Rewarded zones are passed as a String array, but interstitial zones as one
        // comma-separated string, and the tests expect the adapter to accept this mixed shape.
        start("AdColony", config("app.id", "app", "zone.ids.rewarded.video", rewardedZones,
                "zone.ids.interstitial", "vz_none,vz_interstitial"));
    }

    @Test
    public void startsTheShippedAdaptersAndRefusesBadConfigurations() {
        StubServer.start();
        Fyber.with("app", activity).start();
        shadowOf(Looper.getMainLooper()).idle();
        for (String network : Arrays.asList("AdColony", "Applifier")) {
            assertTrue(network, coordinator.isAdapterIntegrated(network, AdFormat.REWARDED_VIDEO));
            assertTrue(network, coordinator.isAdapterIntegrated(network, AdFormat.INTERSTITIAL));
        }
        assertTrue(coordinator.isAdapterIntegrated("Fyber", AdFormat.INTERSTITIAL));
        assertFalse(coordinator.isAdapterIntegrated("Fyber", AdFormat.REWARDED_VIDEO));
        assertFalse(coordinator.isAdapterIntegrated("Other", AdFormat.REWARDED_VIDEO));

        // With only an app id and no zone keys, the adapter's start returns false.
        assertFalse(new AdColonyAdapter().start(activity, config("app.id", "app")));
        // Zones without app.id leave rewarded video not integrated, even though a previous test or
        // step may have integrated it.
        start("AdColony", config("zone.ids.rewarded.video", new String[]{"vz_rewarded"}));
        assertFalse(coordinator.isAdapterIntegrated("AdColony", AdFormat.REWARDED_VIDEO));

        // With game id "0123" interstitials are refused, while "1234" with no rewarded zone
        // integrates interstitials but not rewarded video.
        start("Applifier", config("game.id.key", "0123", "zone.id.rewarded.video", "rewardedVideo"));
        assertFalse(coordinator.isAdapterIntegrated("Applifier", AdFormat.INTERSTITIAL));
        start("Applifier", config("game.id.key", "1234"));
        assertTrue(coordinator.isAdapterIntegrated("Applifier", AdFormat.INTERSTITIAL));
        assertFalse(coordinator.isAdapterIntegrated("Applifier", AdFormat.REWARDED_VIDEO));
    }

    @Test
    public void interstitialLoadsFromTheNextZoneAndIsShownWhenHeardLoaded() {
        startAdColony("vz_rewarded");
        final InterstitialAdCallback callback = new InterstitialAdCallback() {
            public void onAdShown() { events.add("shown"); }
            public void onAdClosed(String code, InterstitialAdCloseReason reason) { events.add("closed"); }
        };
        ProviderRequestListener<Boolean, AdapterException> listener = new ProviderRequestListener<Boolean, AdapterException>() {
            public void onSuccess(Boolean result, ProviderRequest request) {
                events.add("shown at once " + coordinator.showInterstitial(activity, "AdColony", callback));
            }
            public void onFailure(AdapterException error) { events.add("failure " + error.getMessage()); }
            public void onNoResult() { events.add("no result"); }
        };
        // Nothing has loaded yet, so showing fails and no callback fires.
        assertFalse(coordinator.showInterstitial(activity, "AdColony", callback));
        // The first request ends in no result and the second loads. "shown" and "closed" come
        // before "shown at once true" because the callback fires inside showInterstitial, before
        // its return value is appended.
        for (int i = 0; i < 2; i++) {
            assertTrue(coordinator.requestInterstitial(activity, new ProviderRequest("AdColony", null), listener));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("no result", "shown", "closed", "shown at once true"), events);
    }

    @Test
    public void rewardedVideoIsCheckedOffTheMainThreadAndPlays() throws Exception {
        AdEventListener<TPNVideoEvent> listener = new AdEventListener<TPNVideoEvent>() {
            public void onEvent(TPNVideoEvent event) { events.add(event.name()); }
        };
        start("Applifier", config("game.id.key", "1234", "zone.id.rewarded.video", "rewardedVideo"));
        assertTrue(checkVideo("Applifier"));
        assertTrue(coordinator.playVideo(activity, "Applifier", listener));
        assertEquals(Arrays.asList("Started", "Rewarded", "Closed"), events);

        startAdColony("vz_rewarded");
        assertTrue(checkVideo("AdColony"));
        events.clear();
        assertTrue(coordinator.playVideo(activity, "AdColony", listener));
        assertEquals(Arrays.asList("Started", "Rewarded", "Closed"), events);

        events.clear();
        // Playing again on the same zone without a new availability check yields only a Failed
        // event.
        coordinator.playVideo(activity, "AdColony", listener);
        assertEquals(Arrays.asList("Failed"), events);

        // Restarting with a zone list of vz_none makes availability come back false.
        startAdColony("vz_none");
        assertFalse(checkVideo("AdColony"));
    }

    // Asks from a background thread, as the validation does, while the main looper runs.
    private Boolean checkVideo(String network) throws Exception {
        // A one-slot array lets the lambda pass its Future out of the thread, since a captured
        // local must be effectively final.
        final Future<?>[] future = new Future<?>[1];
        Thread thread = new Thread(() -> future[0] = coordinator.checkVideoAvailability(activity,
                new Spec(network)));
        thread.start();
        // Joining guarantees future[0] is assigned before it is read; Wait.until then polls until
        // the check completes, so get does not block.
        thread.join();
        Wait.until(future[0]::isDone);
        return (Boolean) future[0].get();
    }
}
