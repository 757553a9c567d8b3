/*
 * Holds one record of a shown advert: its campaign id, one of three campaign kinds and the view
 * time in seconds. Items are built through create or rebuilt from a key/value map that toMRGSMap
 * writes. Both directions use the same three keys and store the kind by its enum name.
 */
package ru.pelraro.mrgservice.advertising.history;

import androidx.annotation.Keep;

import ru.pelraro.mrgservice.MRGSMap;

public class AdvertHistoryItem {

    /**
     * Kept by name, since toMRGSMap stores name() and fromMRGSMap matches it back against the
     * constants.
     */
    @Keep
    public enum CampaignType {
        STATIC,
        ROLLER,
        VIDEO
    }

    private static final String J_CAMPAIGN_ID = "campaign_id";
    private static final String J_VIEW_TIME = "view_time";
    private static final String J_CAMPAIGN_TYPE = "campaign_type";

    final String campaignId;
    final CampaignType campaignType;
    final int viewTimeSeconds;

    private AdvertHistoryItem(String campaignId, CampaignType campaignType, int viewTimeSeconds) {
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.viewTimeSeconds = viewTimeSeconds;
    }

    public static AdvertHistoryItem create(String campaignId, CampaignType campaignType, int viewTimeSeconds) {
        return new AdvertHistoryItem(campaignId, campaignType, viewTimeSeconds);
    }

    public static AdvertHistoryItem fromMRGSMap(MRGSMap map) {
        // Missing keys fall back to campaign id "-1" and view time 0.
        String campaignId = (String) map.get(J_CAMPAIGN_ID, "-1");
        int viewTime = (Integer) map.get(J_VIEW_TIME, 0);
        // Stays STATIC when the stored name is absent or matches no constant; the match is exact
        // and case-sensitive, so "roller" would not become ROLLER.
        CampaignType campaignType = CampaignType.STATIC;
        for (CampaignType type : CampaignType.values()) {
            String name = (String) map.get(J_CAMPAIGN_TYPE, "");
            if (type.name().equals(name)) {
                campaignType = type;
                break;
            }
        }
        return create(campaignId, campaignType, viewTime);
    }

    public MRGSMap toMRGSMap() {
        MRGSMap map = new MRGSMap();
        map.put(J_CAMPAIGN_ID, campaignId);
        map.put(J_CAMPAIGN_TYPE, campaignType.name());
        map.put(J_VIEW_TIME, viewTimeSeconds);
        return map;
    }
}
