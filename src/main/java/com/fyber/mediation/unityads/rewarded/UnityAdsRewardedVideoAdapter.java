/*
 * Bridges a rewarded-video mediation flow to the UnityAds SDK for one zone. The zone is set with
 * setZoneId before loading. loadAd reports whether the SDK has a video ready there, and show plays
 * it or fails at once. The SDK's listener callbacks then drive the started, rewarded, closed and
 * failed notifications, for events whose id matches the zone.
 */
package com.fyber.mediation.unityads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.videos.mediation.TPNVideoValidationResult;
import com.fyber.ads.videos.mediation.VideoMediationAdapter;
import com.fyber.mediation.unityads.UnityAdsAdapter;
import com.fyber.utils.FyberLogger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Mediation adapter for rewarded videos served by this network; it handles only its own zone's events.
 */
public class UnityAdsRewardedVideoAdapter extends VideoMediationAdapter<UnityAdsAdapter> implements IUnityAdsListener {

	private static final String TAG = UnityAdsRewardedVideoAdapter.class.getSimpleName();

	/**
	 * Compared with the id that each SDK callback carries; null until setZoneId is called.
	 */
	private String zoneId;

	public UnityAdsRewardedVideoAdapter(UnityAdsAdapter parent) {
		super(parent);
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	@Override
	protected void loadAd(Context context) {
		setValidationResult(UnityAds.isReady(zoneId) ? TPNVideoValidationResult.Success : TPNVideoValidationResult.NoVideoAvailable);
	}

	@Override
	public void show(Activity activity) {
		if (UnityAds.isReady(zoneId)) {
			UnityAds.show(activity, zoneId);
		} else {
			FyberLogger.warn(TAG, "No video ready for zone " + zoneId);
			notifyFailed();
		}
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		// ignored
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		if (placementId.equals(zoneId)) {
			notifyStarted();
		}
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		if (placementId.equals(zoneId)) {
			// A completed view notifies rewarded and then closed, any other non-error finish (such
			// as a skip) notifies only closed, and an error notifies only failed.
			if (finishState == UnityAds.FinishState.COMPLETED) {
				notifyRewarded();
			}
			if (finishState == UnityAds.FinishState.ERROR) {
				notifyFailed();
			} else {
				notifyClosed();
			}
		}
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
		if (message.equals(zoneId)) {
			FyberLogger.error(TAG, "UnityAds error: " + message);
			notifyFailed();
		}
	}
}
