/*
 * Checks that the history of shown adverts outlives the manager that wrote it and is dropped at a
 * fixed age, and that WatchHistory splits history items into rollers and campaigns. All managers
 * share one storage built on the Robolectric application. Each manager reads the clock through a
 * lambda over the field now, so the test moves time by assigning that field between calls.
 */
package ru.pelraro.mrgservice.advertising.history;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;

import com.my.target.c.a.a_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdvertHistoryTest {

    /**
     * A fake clock read by every manager's lambda; since the lambda reads the field, a new value
     * also reaches managers made earlier.
     */
    private int now = 1000;

    @Test
    public void historyKeepsCampaignsForSevenDaysAcrossManagers() {
        AdvertHistoryStorage storage = new AdvertHistoryStorage(RuntimeEnvironment.getApplication());
        new AdvertHistoryManager(storage, () -> now).saveCampaign(new MRGSAdvertisingCampaign(new a_2("7", "video")));

        // 604799 after the save is one short of 604800 (7 × 24 × 3600), so the item is still kept,
        // and a fresh manager shows it was read back from storage.
        now = 1000 + 604799;
        List<AdvertHistoryItem> kept = new AdvertHistoryManager(storage, () -> now).getShowedAdverts();
        assertEquals(1, kept.size());
        assertEquals("7", kept.get(0).campaignId);
        assertEquals(AdvertHistoryItem.CampaignType.VIDEO, kept.get(0).campaignType);

        // At exactly 604800 the item is gone, so an age equal to the limit is already excluded.
        now = 1000 + 604800;
        assertEquals(0, new AdvertHistoryManager(storage, () -> now).getShowedAdverts().size());
    }

    @Test
    public void watchHistorySplitsRollersFromCampaigns() {
        // An empty list gives null rather than an empty history.
        assertNull(WatchHistory.from(new ArrayList<>()));
        // A Turkish default locale lowercases "I" to a dotless "ı", so the "video" assertion below
        // checks that the type name survives it.
        Locale.setDefault(new Locale("tr", "TR"));
        MRGSMap map = WatchHistory.from(List.of(AdvertHistoryItem.create("1", AdvertHistoryItem.CampaignType.ROLLER, 5),
                AdvertHistoryItem.create("2", AdvertHistoryItem.CampaignType.VIDEO, 6))).toMRGSMap();
        MRGSMap roller = (MRGSMap) ((List<?>) map.get("rollers")).get(0);
        MRGSMap campaign = (MRGSMap) ((List<?>) map.get("campaigns")).get(0);
        assertEquals("1", roller.get("roller_id"));
        // Roller entries carry their id but no campaign_type.
        assertNull(roller.get("campaign_type"));
        assertEquals("2", campaign.get("campaign_id"));
        assertEquals("video", campaign.get("campaign_type"));
    }
}
