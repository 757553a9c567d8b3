/*
 * Loads ad campaigns for the showcase and fullscreen slots off the UI thread and shows them later.
 * load first collects the ids of already-watched campaigns and fetches ads in the background with
 * a snapshot of the settings. On the UI thread it then stores the list and the delegate for that
 * type and reports onNoAd or onLoadComplete. show reads the stored state under the same lock,
 * saves each viewed campaign to the history and reports views back to the delegate. A show does
 * something only after a load of the same type.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;

import com.my.target.c.a.Network;
import com.my.target.c.a.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.advertising.history.AdvertHistoryManager;
import ru.pelraro.mrgservice.advertising.history.WatchHistory;

/**
 * The service's own adverts: a showcase and a fullscreen advert, each loaded from its slot of the
 * ad network. Viewed campaigns are recorded in the advert history, and campaigns not yet watched
 * are asked for first.
 */
public class MRGSAdvertising {

    public enum AdvertisingType {
        SHOWCASE,
        FULLSCREEN
    }

    public interface LoadDelegate {
        void onLoadComplete(AdvertisingType type, boolean hasLoadedAds, List<a_2> availableAds);

        void onNoAd(AdvertisingType type);

        void onVideoComplete(AdvertisingType type);

        void onViewComplete(AdvertisingType type);
    }

    /**
     * The ad settings, filled by the MyTarget module from the settings of its SDK name.
     */
    public static class SettingsReader {
        /**
         * Guarded by the reader's own lock; getParams hands out a copy, so a background load sees
         * a fixed snapshot while setParam may still run.
         */
        private final Map<String, String> params = new HashMap<>();

        public String getSdkName() {
            return "Adman";
        }

        public synchronized void setParam(String key, String value) {
            params.put(key, value);
        }

        synchronized Map<String, String> getParams() {
            return new HashMap<>(params);
        }
    }

    private static final SettingsReader settingsReader = new SettingsReader();

    private final int showcaseSlot;
    private final int fullscreenSlot;
    /**
     * Both maps are guarded by the loaded map's monitor, which load, show, closeFullscreen and
     * releaseFullscreen all take.
     */
    private final Map<AdvertisingType, List<a_2>> loaded = new HashMap<>();
    private final Map<AdvertisingType, LoadDelegate> delegates = new HashMap<>();

    private MRGSAdvertising(int showcaseSlot, int fullscreenSlot) {
        this.showcaseSlot = showcaseSlot;
        this.fullscreenSlot = fullscreenSlot;
    }

    /** No interstitial advert is shown here: its slot is taken for the callers' sake only. */
    public static MRGSAdvertising createInstance(Activity activity, int showcaseSlot, int fullscreenSlot, int interstitialSlot) {
        return new MRGSAdvertising(showcaseSlot, fullscreenSlot);
    }

    public static SettingsReader getSettingsReader() {
        return settingsReader;
    }

    public void loadShowcase(LoadDelegate delegate) {
        load(AdvertisingType.SHOWCASE, showcaseSlot, delegate);
    }

    public void loadFullscreen(LoadDelegate delegate) {
        load(AdvertisingType.FULLSCREEN, fullscreenSlot, delegate);
    }

    public void openShowcase() {
        show(AdvertisingType.SHOWCASE);
    }

    public void openFullscreen() {
        show(AdvertisingType.FULLSCREEN);
    }

    /** The fullscreen advert closes itself once viewed; a later open needs a new load. */
    public void closeFullscreen() {
        synchronized (loaded) {
            loaded.remove(AdvertisingType.FULLSCREEN);
        }
    }

    public void releaseFullscreen() {
        closeFullscreen();
        synchronized (loaded) {
            delegates.remove(AdvertisingType.FULLSCREEN);
        }
    }

    private void load(final AdvertisingType type, final int slot, final LoadDelegate delegate) {
        // Read on the calling thread before the background task starts, so the load receives the
        // ads watched up to this call.
        final Set<String> watched = watchedCampaignIds();
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; the settings are copied at this point through
                // getParams.
                final List<a_2> ads = Network.load(slot, settingsReader.getParams(), watched);
                // The results move to the UI thread, where the maps are filled and the delegate is
                // called.
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (loaded) {
                            // A new load replaces the earlier list and delegate of the same type.
                            loaded.put(type, ads);
                            delegates.put(type, delegate);
                        }
                        MRGSLog.d("MRGSAdvertising " + type + " slot " + slot + " loaded " + ads.size() + " ads");
                        // An empty result still stores its list, so a later show logs and returns
                        // instead of showing.
                        if (ads.isEmpty())
                            delegate.onNoAd(type);
                        else
                            delegate.onLoadComplete(type, true, new ArrayList<>(ads));
                    }
                });
            }
        });
    }

    private void show(final AdvertisingType type) {
        final List<a_2> ads;
        final LoadDelegate delegate;
        synchronized (loaded) {
            ads = loaded.get(type);
            delegate = delegates.get(type);
        }
        // Nothing loaded, a fullscreen type removed by closeFullscreen, or an empty load all end
        // here without calling the delegate.
        if (ads == null || ads.isEmpty()) {
            MRGSLog.d("MRGSAdvertising " + type + " has no loaded ads to show");
            return;
        }
        // The fullscreen advert shows one campaign, the showcase all of them.
        List<a_2> shown = type == AdvertisingType.FULLSCREEN ? ads.subList(0, 1) : ads;
        // The list is copied, so the list being shown is independent of the stored one.
        Network.show(new ArrayList<>(shown), new Network.ShowListener() {
            @Override
            public void onView(a_2 banner) {
                // The campaign is saved to the history whose showed adverts watchedCampaignIds
                // reads at the next load.
                AdvertHistoryManager.getInstance().saveCampaign(new MRGSAdvertisingCampaign(banner));
                delegate.onViewComplete(type);
            }

            @Override
            public void onVideoComplete(a_2 banner) {
                delegate.onVideoComplete(type);
            }
        });
    }

    private static Set<String> watchedCampaignIds() {
        Set<String> ids = new HashSet<>();
        // The history may be absent; then the set stays empty and no campaign counts as watched.
        WatchHistory history = WatchHistory.from(AdvertHistoryManager.getInstance().getShowedAdverts());
        if (history != null)
            for (Object campaign : (List<?>) history.toMRGSMap().get("campaigns"))
                ids.add((String) ((MRGSMap) campaign).get("campaign_id"));
        return ids;
    }
}
