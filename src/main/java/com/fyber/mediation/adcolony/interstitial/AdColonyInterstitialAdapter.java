/*
 * Loads and shows AdColony interstitials for the mediation layer, rotating through a list of
 * configured zone ids. loadAd resolves a placement id and hands one lazily created listener to
 * AdColony.requestInterstitial. It takes the id from context data first, then from the next zone
 * not yet marked. The listener's callbacks store the filled ad for show and report shown and
 * closed events. On a not-filled zone they record its id so the next load tries a different zone,
 * and the record is cleared once its size reaches that of the zone list.
 */
package com.fyber.mediation.adcolony.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.fyber.ads.interstitials.adapter.InterstitialMediationAdapter;
import com.fyber.mediation.adcolony.AdColonyAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mediation adapter for interstitial ads served by AdColony
 */
public class AdColonyInterstitialAdapter extends InterstitialMediationAdapter<AdColonyAdapter> {

	private static String TAG = AdColonyInterstitialAdapter.class.getSimpleName();
	/**
	 * Zone ids reported as not filled since the last reset; appended only in onRequestNotFilled
	 * and cleared by loadAd once its size reaches that of zoneIds.
	 */
	private List<String> requestedZoneIds;
	private List<String> zoneIds;
	/**
	 * Bound to the main looper; onOpened removes all its pending callbacks and messages before
	 * reporting the ad as shown.
	 */
	private Handler handler;
    /**
     * Filled ad from the last successful request; reset to null on close or no fill, so show
     * returns false until a new fill arrives.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;

    public AdColonyInterstitialAdapter(AdColonyAdapter parent, List<String> zoneIds) {
		super(parent);
		handler = new Handler(Looper.getMainLooper());
		this.zoneIds = zoneIds;
		requestedZoneIds = new ArrayList<>();
	}

	@Override
	protected void loadAd(Context context) {
		// Example with zones [A, B]: A unfilled gives [A], so the next load picks B; B unfilled
		// gives [A, B], the sizes match, the list clears and A is tried again.
		if (requestedZoneIds.size() == zoneIds.size()) {
			requestedZoneIds.clear();
		}
		String placementId = getPlacementId();
		// A null id means getPlacementId already reported failure through failWithMessage, so no
		// request is sent.
		if (placementId != null) {
            FyberLogger.info(TAG, "Got zone id for interstitials: " + placementId);
            AdColony.requestInterstitial(placementId, getListener());
		}
	}

    @Override
    protected boolean show(Activity activity) {
        return ad != null && ad.show();
    }

    private AdColonyInterstitialListener getListener() {
	    if (listener == null) {
	        listener = new AdListener();
        }
	    return listener;
    }


    /*
	 This listener is never to be instantiated directly
	 */
	private class AdListener extends AdColonyInterstitialListener {

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            AdColonyInterstitialAdapter.this.ad = ad;
            notifySuccess();
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            handler.removeCallbacksAndMessages(null);
            notifyShown();
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            cancel();
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            closeWithoutReason();
            AdColonyInterstitialAdapter.this.ad = null;
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            notifyNoResult();
            AdColonyInterstitialAdapter.this.ad = null;
            requestedZoneIds.add(zone.getZoneID());
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
        }
    }

	/**
	 * Resolves the placement id from the context data, falling back to the configured zone ids.
	 *
	 * @return The proper placement identifier for the ad
	 */
	private String getPlacementId() {
		// A non-empty tpn_placement_id in the context data wins over the configured zone list,
		// which is then not consulted.
		String placementId = (String) getContextData().get("tpn_placement_id");
		if (StringUtils.isEmpty(placementId)) {
            String zoneId = nextZoneId();
            if (StringUtils.isNotEmpty(zoneId) ) {
                placementId = zoneId;
                FyberLogger.debug(TAG, "No placement id found in context data, falling back to configs.");
            } else {
                failWithMessage("no_placement_id");
                FyberLogger.warn(TAG, "Ad request failed because there is no placement id to use in the ad request.");
                placementId = null;
            }
		}
		return placementId;
	}

    /**
     * Returns the first configured zone, in list order, that is not in requestedZoneIds, or null
     * when all are present or the list is empty.
     */
    private String nextZoneId() {
        for (String zoneId : zoneIds) {
            if (!requestedZoneIds.contains(zoneId)) return zoneId;
        }
        return null;
    }
}
