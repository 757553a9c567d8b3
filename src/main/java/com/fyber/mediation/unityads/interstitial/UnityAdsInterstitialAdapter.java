/*
 * Reports UnityAds interstitial availability and shows it for the mediation layer, without sending
 * its own ad request. loadAd resolves and stores a placement id, then answers success or no result
 * from UnityAds.isReady. show checks readiness again before calling UnityAds.show. UnityAdsAdapter
 * forwards SDK callbacks here, and only those for the stored placement id turn into shown and
 * close notifications.
 */
package com.fyber.mediation.unityads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.interstitials.adapter.InterstitialMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.unityads.UnityAdsAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;

/**
 * Mediation adapter for interstitial ads served by UnityAds
 */
public class UnityAdsInterstitialAdapter extends InterstitialMediationAdapter<UnityAdsAdapter> implements IUnityAdsListener {

	private static final String TAG = UnityAdsInterstitialAdapter.class.getSimpleName();

	private String zoneId;

	private String placementId;

	public UnityAdsInterstitialAdapter(UnityAdsAdapter parent, Map<String, Object> configs) {
		super(parent);
		this.zoneId = MediationAdapter.getConfig(configs, "zone.id.interstitial", String.class);
	}

	/**
	 * Context data's tpn_placement_id takes priority, then the configured zone.id.interstitial;
	 * null when both are empty.
	 */
	private String resolvePlacementId() {
		String contextPlacementId = (String) getContextData().get("tpn_placement_id");
		if (StringUtils.isEmpty(contextPlacementId)) {
			if (StringUtils.isNotEmpty(zoneId) ) {
				contextPlacementId = zoneId;
				FyberLogger.debug(TAG, "No zone id found in context data, falling back to configs.");
			} else {
				contextPlacementId = null;
			}
		}
		return contextPlacementId;
	}

	@Override
	protected void loadAd(Context context) {
		// Stored so show and the SDK callbacks compare against the id from the latest load.
		placementId = resolvePlacementId();
		if (StringUtils.isNotEmpty(placementId)) {
			try {
				if (UnityAds.isReady(placementId)) {
					notifySuccess();
				} else {
					notifyNoResult();
				}
			} catch (IllegalStateException e) {
				FyberLogger.error(TAG, e.getMessage());
				failWithMessage(e.getMessage());
			}
		} else {
			FyberLogger.error(TAG, "Ad request failed because there is no placement id to use in the ad request.");
			failWithMessage("no_placement_id");
		}
	}

	@Override
	protected boolean show(Activity activity) {
		// Returns false without calling show when no id was resolved or the placement is not
		// ready.
		if (StringUtils.isEmpty(placementId) || !UnityAds.isReady(placementId)) {
			return false;
		}
		UnityAds.show(activity, placementId);
		return true;
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		// ignored
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		// Events for other placement ids are ignored.
		if (placementId.equals(this.placementId)) {
			notifyShown();
		}
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		if (placementId.equals(this.placementId)) {
			// COMPLETED and SKIPPED both close normally; only ERROR closes with an error carrying
			// the placement id.
			switch (finishState) {
				case COMPLETED:
					closeWithoutReason();
					break;
				case SKIPPED:
					closeWithoutReason();
					break;
				case ERROR:
					closeWithError("Interstitial error: " + placementId);
					break;
			}
		}
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
		// Only logs, and only when the message text equals the stored placement id; no
		// notification is sent.
		if (message.equals(placementId)) {
			FyberLogger.error(TAG, "UnityAds error: " + message);
		}
	}
}
