/*
 * Keeps the history of shown adverts in two maps keyed by campaign id, one for ROLLER items and
 * one for every other kind, loaded from storage when the single shared instance is created. Time
 * comes from an injected supplier of seconds. Items at least seven days old are dropped at
 * construction and on every read of the history. saveCampaign records a new view at the current
 * time and then rewrites storage with the pruned, merged list, which is the only place this class
 * writes storage. Public members that touch the maps are synchronized on the instance.
 */
package ru.pelraro.mrgservice.advertising.history;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.utils.optional.Supplier;

public class AdvertHistoryManager {
    /**
     * Seven days in seconds, 604800; an item expires once its view time plus this is at or below
     * the current time.
     */
    static final long ADVERT_HISTORY_STORE_TIME = TimeUnit.DAYS.toSeconds(7);

    private static AdvertHistoryManager instance = null;

    private final Map<String, AdvertHistoryItem> showedRollers = new HashMap<>();
    private final Map<String, AdvertHistoryItem> showedCampaigns = new HashMap<>();
    private final HistoryStorage<List<AdvertHistoryItem>> storage;
    private final Supplier<Integer> currentTimeProvider;

    /**
     * Package-private so another storage and clock can be supplied; restore runs before pruning so
     * that entries read from storage are also checked for age.
     */
    AdvertHistoryManager(HistoryStorage<List<AdvertHistoryItem>> storage, Supplier<Integer> currentTimeProvider) {
        this.storage = storage;
        this.currentTimeProvider = currentTimeProvider;
        restore();
        removeOutdatedHistoryItems();
    }

    private static AdvertHistoryManager create() {
        AdvertHistoryStorage storage = new AdvertHistoryStorage(MRGService.getAppContext());
        CurrentTimeProvider currentTimeProvider = new CurrentTimeProvider();
        return new AdvertHistoryManager(storage, currentTimeProvider);
    }


    /**
     * Double-checked creation under the class lock; the first call needs MRGService.getAppContext
     * to be ready because create builds the storage from it.
     */
    public static AdvertHistoryManager getInstance() {
        AdvertHistoryManager instance = AdvertHistoryManager.instance;
        if (instance == null) {
            synchronized (AdvertHistoryManager.class) {
                instance = AdvertHistoryManager.instance;
                if (instance == null) {
                    instance = create();
                    AdvertHistoryManager.instance = instance;
                }
            }
        }
        return instance;
    }

    private void removeOutdatedHistoryItems() {
        long currentTime = currentTimeProvider.get();
        // Iterating over a copy lets entries be removed from the map without disturbing the loop.
        // Example: an item viewed at 1000 with the clock at 605800 gives 1000 + 604800 = 605800,
        // which is not above the clock, so the item goes.
        List<AdvertHistoryItem> showedRollersCopy = new ArrayList<>(showedRollers.values());
        for (AdvertHistoryItem showedRoller : showedRollersCopy) {
            if (showedRoller.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= currentTime) {
                showedRollers.remove(showedRoller.campaignId);
            }
        }

        List<AdvertHistoryItem> showedCampaignsCopy = new ArrayList<>(showedCampaigns.values());
        for (AdvertHistoryItem showedCampaign : showedCampaignsCopy) {
            if (showedCampaign.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= currentTime) {
                showedCampaigns.remove(showedCampaign.campaignId);
            }
        }
    }

    private void restore() {
        List<AdvertHistoryItem> showedAdverts = storage.read();
        for (AdvertHistoryItem advert : showedAdverts) {
            // STATIC and VIDEO items go to showedCampaigns; if storage holds the same id twice,
            // the later entry wins.
            if (advert.campaignType != AdvertHistoryItem.CampaignType.ROLLER) {
                showedCampaigns.put(advert.campaignId, advert);
            } else {
                showedRollers.put(advert.campaignId, advert);
            }
        }
    }

    public synchronized List<AdvertHistoryItem> getShowedAdverts() {
        removeOutdatedHistoryItems();
        // Campaigns come first, then rollers; the order within each map is not fixed.
        List<AdvertHistoryItem> list = new ArrayList<>(showedCampaigns.values());
        list.addAll(showedRollers.values());
        return list;
    }

    public synchronized void saveCampaign(MRGSAdvertisingCampaign campaign) {
        // Any content type other than STATIC is recorded as VIDEO, so this path never produces
        // ROLLER.
        AdvertHistoryItem.CampaignType type = campaign.getType() == MRGSAdvertisingCampaign.ContentType.STATIC ? AdvertHistoryItem.CampaignType.STATIC : AdvertHistoryItem.CampaignType.VIDEO;
        saveCampaign(campaign.getId(), type);
    }

    private void saveCampaign(String campaignId, AdvertHistoryItem.CampaignType campaignType) {
        AdvertHistoryItem item = AdvertHistoryItem.create(campaignId, campaignType, currentTimeProvider.get());
        showedCampaigns.remove(campaignId);
        showedCampaigns.put(campaignId, item);
        // getShowedAdverts prunes old items before the list is written, so expired entries leave
        // storage on each save; the nested synchronized call is reentrant on the same lock.
        storage.write(getShowedAdverts());
    }
}
