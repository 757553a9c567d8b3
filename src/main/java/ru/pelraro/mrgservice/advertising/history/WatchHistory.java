/*
 * Wraps a non-empty list of history items and turns it into a map holding two lists, one for
 * campaigns and one for rollers. Roller entries carry roller_id and view_time. All other entries
 * carry campaign_id, a lower-case campaign_type and view_time.
 */
package ru.pelraro.mrgservice.advertising.history;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSMap;

public class WatchHistory {
    private static final String J_CAMPAIGNS = "campaigns";
    private static final String J_CAMPAIGN_ID = "campaign_id";
    private static final String J_CAMPAIGN_TYPE = "campaign_type";
    private static final String J_VIEW_TIME = "view_time";
    private static final String J_ROLLERS = "rollers";
    private static final String J_ROLLER_ID = "roller_id";

    private List<AdvertHistoryItem> items;

    private WatchHistory(@NonNull List<AdvertHistoryItem> items) {
        this.items = items;
    }

    /**
     * Returns null for an empty list, so callers must check for null; a non-empty list is kept by
     * reference rather than copied.
     */
    public static WatchHistory from(@NonNull List<AdvertHistoryItem> advertItemList) {
        return advertItemList.isEmpty() ? null : new WatchHistory(advertItemList);
    }

    public MRGSMap toMRGSMap() {
        List<MRGSMap> campaignsList = new ArrayList<>();
        List<MRGSMap> rollersList = new ArrayList<>();

        for (AdvertHistoryItem item : this.items) {
            MRGSMap map = new MRGSMap();
            if (item.campaignType == AdvertHistoryItem.CampaignType.ROLLER) {
                map.put(J_ROLLER_ID, item.campaignId);
                map.put(J_VIEW_TIME, item.viewTimeSeconds);

                rollersList.add(map);
            } else {
                map.put(J_CAMPAIGN_ID, item.campaignId);
                // Locale.ENGLISH keeps the lower-casing independent of the device locale, so VIDEO
                // always becomes "video" and STATIC becomes "static".
                map.put(J_CAMPAIGN_TYPE, item.campaignType.name().toLowerCase(Locale.ENGLISH));
                map.put(J_VIEW_TIME, item.viewTimeSeconds);
                campaignsList.add(map);
            }
        }

        // Both keys are present even when one of the lists is empty.
        MRGSMap globalMap = new MRGSMap();
        globalMap.put(J_CAMPAIGNS, campaignsList);
        globalMap.put(J_ROLLERS, rollersList);

        return globalMap;
    }
}
