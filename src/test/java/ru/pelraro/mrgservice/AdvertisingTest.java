/*
 * Robolectric tests for the advertising showcase and for the parameter checks of
 * MRGSMyTargetModule. The first test starts the StubServer and MRGService on a fresh activity. It
 * records campaign "501" as watched in AdvertHistoryManager, then loads the showcase twice through
 * recording delegates and compares the callbacks in the order they came. The second test calls
 * init with bundles that lack the needed settings, then searches the Robolectric log for the
 * refusal message.
 */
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
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {

    /**
     * Turns each callback into one string in events, so a whole sequence can be checked with a
     * single assertEquals; ids keeps the ad ids in the order onLoadComplete listed them.
     */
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

    @Test
    public void showcaseReportsItsAdsAndViewsAndPutsWatchedCampaignsLast() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The MyTarget module takes the ad settings from the shipped settings file.
        MRGService.service(activity, null, "1", "secret");
        // Marks "501" as watched before loading, which is why the expected ids put "502" ahead of
        // "501".
        AdvertHistoryManager.getInstance().saveCampaign(new MRGSAdvertisingCampaign(new a_2("501", "static")));

        Delegate showcase = new Delegate();
        MRGSAdvertising ads = MRGSAdvertising.createInstance(activity, 1001, 1003, 1004);
        ads.loadShowcase(showcase);
        // The load reports back later, so the test waits for the first recorded event before it
        // reads ids.
        Wait.until(() -> !showcase.events.isEmpty());
        assertEquals(List.of("502", "501"), showcase.ids);
        // After the "loaded" event, opening the showcase is expected to report view, video and
        // view again, in that order.
        ads.openShowcase();
        assertEquals(List.of("loaded SHOWCASE true", "view SHOWCASE", "video SHOWCASE", "view SHOWCASE"), showcase.events);

        Delegate empty = new Delegate();
        // Only the first argument differs from the instance above (999 instead of 1001), and the
        // load is then expected to end in onNoAd alone.
        MRGSAdvertising.createInstance(activity, 999, 1003, 1004).loadShowcase(empty);
        Wait.until(() -> !empty.events.isEmpty());
        assertEquals(List.of("no ad SHOWCASE"), empty.events);
    }

    @Test
    public void myTargetModuleRefusesMissingSdkParams() {
        MRGSMyTargetModule module = new MRGSMyTargetModule();
        // Neither an empty external bundle nor one with only an empty "MyGamesSupport" section is
        // accepted; both calls must return false.
        assertFalse(module.init(null, new Bundle(), new Bundle()));
        Bundle other = new Bundle();
        other.putBundle("MyGamesSupport", new Bundle());
        assertFalse(module.init(null, new Bundle(), other));
        boolean reported = false;
        // The |= makes one matching log entry enough, wherever it appears among the logs.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            reported |= item.msg.contains("MRGSMyTarget: externalSdkParams does not contain settings of Adman");
        assertTrue(reported);
    }
}
