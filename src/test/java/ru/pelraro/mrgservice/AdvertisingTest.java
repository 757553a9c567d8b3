package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import com.my.target.c.a.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import host.StubServer;
import ru.pelraro.mrgservice.advertising.history.AdvertHistoryManager;
import ru.pelraro.mrgservice.advertising.history.WatchHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {

    static final class Delegate implements MRGSAdvertising.LoadDelegate {
        final List<String> events = new ArrayList<>();
        final List<String> ids = new ArrayList<>();

        @Override
        public void onLoadComplete(MRGSAdvertising.AdvertisingType type, boolean hasLoadedAds, List<a_2> availableAds) {
            events.add("loaded " + type + " " + hasLoadedAds);
            for (a_2 ad : availableAds)
                ids.add(ad.id);
        }

        @Override
        public void onNoAd(MRGSAdvertising.AdvertisingType type) {
            events.add("no ad " + type);
        }

        @Override
        public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
            events.add("video " + type);
        }

        @Override
        public void onViewComplete(MRGSAdvertising.AdvertisingType type) {
            events.add("view " + type);
        }
    }

    private static List<Object> watchedIds() {
        List<Object> ids = new ArrayList<>();
        for (Object campaign : (List<?>) WatchHistory.from(AdvertHistoryManager.getInstance().getShowedAdverts()).toMRGSMap().get("campaigns"))
            ids.add(((MRGSMap) campaign).get("campaign_id"));
        return ids;
    }

    @Test
    public void showcaseAndFullscreenLoadFromTheirSlotsAndRecordViews() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The MyTarget module takes the ad settings from the shipped settings file.
        MRGService.service(activity, null, "1", "secret");

        Delegate showcase = new Delegate();
        MRGSAdvertising ads = MRGSAdvertising.createInstance(activity, 1001, 1003, 1004);
        ads.loadShowcase(showcase);
        Wait.until(() -> !showcase.events.isEmpty());
        assertEquals("loaded SHOWCASE true", showcase.events.get(0));
        assertEquals(List.of("501", "502"), showcase.ids);

        Delegate empty = new Delegate();
        MRGSAdvertising.createInstance(activity, 999, 1003, 1004).loadShowcase(empty);
        Wait.until(() -> !empty.events.isEmpty());
        assertEquals(List.of("no ad SHOWCASE"), empty.events);

        ads.openShowcase();
        assertEquals(List.of("loaded SHOWCASE true", "view SHOWCASE", "view SHOWCASE", "video SHOWCASE"), showcase.events);

        Delegate fullscreen = new Delegate();
        ads.loadFullscreen(fullscreen);
        Wait.until(() -> !fullscreen.events.isEmpty());
        ads.openFullscreen();
        assertEquals(List.of("loaded FULLSCREEN true", "view FULLSCREEN", "video FULLSCREEN"), fullscreen.events);
        ads.releaseFullscreen();
        ads.openFullscreen();
        assertEquals(3, fullscreen.events.size());

        List<Object> watched = watchedIds();
        assertTrue(watched.containsAll(List.of("501", "502", "504")));

        // Watched campaigns are asked for after those not yet seen.
        Delegate again = new Delegate();
        MRGSAdvertising.createInstance(activity, 1001, 1003, 1004).loadShowcase(again);
        Wait.until(() -> !again.events.isEmpty());
        assertEquals(List.of("501", "502"), again.ids);
    }

    @Test
    public void myTargetModuleRefusesMissingSdkParams() {
        MRGSMyTargetModule module = new MRGSMyTargetModule();
        assertFalse(module.init(null, new Bundle(), null));
        assertFalse(module.init(null, new Bundle(), new Bundle()));
        Bundle other = new Bundle();
        other.putBundle("MyGamesSupport", new Bundle());
        assertFalse(module.init(null, new Bundle(), other));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            reported |= item.msg.contains("MRGSMyTarget: externalSdkParams does not contain settings of Adman");
        assertTrue(reported);
    }
}
