/*
 * Loads and plays AdColony rewarded videos for the mediation layer, cycling through configured
 * zone ids. Each loadAd registers a new reward listener with AdColony. It then requests the first
 * zone not yet marked, with confirmation and results dialogs switched on or off by showPopup. The
 * video listener turns fill outcomes into validation results, keeps the filled ad for show and
 * forwards start and close events, while the reward listener reports completion. A zone that
 * reports no fill is marked so the next load tries another, and the marks reset once their count
 * matches the zone list.
 */
package com.fyber.mediation.adcolony.rewarded;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.fyber.ads.videos.mediation.TPNVideoValidationResult;
import com.fyber.ads.videos.mediation.VideoMediationAdapter;
import com.fyber.mediation.adcolony.AdColonyAdapter;
import com.fyber.utils.FyberLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Mediation adapter for rewarded videos ads served by AdColony
 */
public class AdColonyRewardedVideoAdapter extends VideoMediationAdapter<AdColonyAdapter> {
    private static String TAG = AdColonyRewardedVideoAdapter.class.getSimpleName();
    /**
     * Zone ids reported as not filled since the last reset; appended in onRequestNotFilled and
     * cleared by requestNextZone once it matches zoneIds in size.
     */
    private List<String> playedZoneIds;
    private List<String> zoneIds;
    private Boolean showPopup;
    private AdColonyInterstitialListener listener;
    private AdColonyInterstitial ad;

    public AdColonyRewardedVideoAdapter(AdColonyAdapter parent, List<String> zoneIds, boolean showPopup) {
        super(parent);
        this.zoneIds = zoneIds;
        playedZoneIds = new ArrayList<>();
        this.showPopup = showPopup;
    }

    private AdColonyInterstitialListener getListener() {
        if (listener == null) {
            listener = new AdColonyVideoListener();
        }
        return listener;
    }

    @Override
    public void loadAd(Context context) {
        // Replaces AdColony's reward listener on every load, so only the latest RewardListener
        // instance receives onReward.
        AdColony.setRewardListener(new RewardListener());
        requestNextZone();
    }

    private void requestNextZone() {
        // With an empty zone list both sizes are zero, the clear runs, and the loop below sends no
        // request at all.
        if (playedZoneIds.size() == zoneIds.size()) {
            playedZoneIds.clear();
        }
        for (String zoneId : zoneIds) {
            if (playedZoneIds.contains(zoneId)) continue;

            // Only the first unmarked zone in list order is requested; the return stops after that
            // single request.
            requestZone(zoneId);
            return;
        }

    }

    private void requestZone(String zoneId) {
        FyberLogger.debug(TAG, "Got zone id for rewarded video: " + zoneId);
        AdColonyAdOptions options = new AdColonyAdOptions();
        // The same flag drives both the confirmation dialog and the results dialog.
        options.enableConfirmationDialog(showPopup);
        options.enableResultsDialog(showPopup);

        AdColony.requestInterstitial(zoneId, getListener(), options);
    }

    @Override
    public void show(Activity activity) {
        String message = null;
        // Show is refused when no ad is stored or when ad.isExpired() returns true (logged as expired).
        // The reason is logged and notifyFailed is called instead.
        if (ad == null) {
            message = "Ad is null, you have to request it first";
        } else if (ad.isExpired()) {
            message = "Ad has expired. You have to request for an ad again";
        }
        if (message != null) {
            FyberLogger.warn(TAG, message);
            notifyFailed();
            return;
        }
        ad.show();
    }

    class AdColonyVideoListener extends AdColonyInterstitialListener {

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // Fill is reported as a validation result rather than a direct callback, and the ad is
            // kept for show.
            setValidationResult(TPNVideoValidationResult.Success);
            AdColonyRewardedVideoAdapter.this.ad = ad;
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            FyberLogger.debug(TAG, "VIDEO CLOSED");
            notifyClosed();
            // Cleared after close so a later show fails with the null-ad message until a new fill
            // arrives.
            AdColonyRewardedVideoAdapter.this.ad = null;
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            FyberLogger.debug(TAG, "VIDEO STARTED");
            notifyStarted();
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            setValidationResult(TPNVideoValidationResult.NoVideoAvailable);
            AdColonyRewardedVideoAdapter.this.ad = null;
            // Marks the zone AdColony reports, so requestNextZone skips it on the next load.
            playedZoneIds.add(zone.getZoneID());
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
        }
    }

    class RewardListener implements AdColonyRewardListener {
        @Override
        public void onReward(AdColonyReward reward) {
            // notifyRewarded is called only when reward.success() is true, but the callback is logged
            // either way.
            if (reward.success()) {
                notifyRewarded();
            }
            FyberLogger.debug(TAG, "Reward callback from AdColony:\nsuccess: " +
                    reward.success() + " amount: " + reward.getRewardAmount());
        }
    }
}
