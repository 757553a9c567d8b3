/*
 * Starts the UnityAds SDK and fans its callbacks out to the interstitial adapter and, when
 * configured, the rewarded video adapter. start checks the Android API level and the game id, then
 * builds the listener list and commits mediation metadata. Only after that does it initialize
 * UnityAds with this object as the listener. Each IUnityAdsListener callback is forwarded to every
 * adapter in the list, in the order they were added.
 */
package com.fyber.mediation.unityads;

import android.app.Activity;
import android.os.Build;

import com.fyber.Fyber;
import com.fyber.ads.banners.adapter.BannerMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.mediation.unityads.interstitial.UnityAdsInterstitialAdapter;
import com.fyber.mediation.unityads.rewarded.UnityAdsRewardedVideoAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mediated network adapter
 */
@AdapterDefinition(
		version = "2.1.1-r1",
		name = "Applifier",
		sdkFeatures = {
				"banners",
				"blended"
		},
		apiVersion = 5
)
public class UnityAdsAdapter extends MediationAdapter implements IUnityAdsListener {

	private static final String TAG = UnityAdsAdapter.class.getSimpleName();
	private UnityAdsInterstitialAdapter interstitial;
	private List<IUnityAdsListener> listeners;
	private UnityAdsRewardedVideoAdapter rewardedVideo;

	public boolean start(Activity activity, Map<String, Object> configs) {
		FyberLogger.info(TAG, "Starting UnityAds (former Applifier) adapter - SDK version " + UnityAds.getVersion());
		// Below API 16 start returns false before any field is set.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			FyberLogger.warn(TAG,
					"UnityAds requires Android 4.1.x (API 16) or higher.\n" +
							"The mediation adapter will not be started");
			return false;
		}

		String gameId = getConfig(configs, "game.id.key", String.class);
		String zoneId = getConfig(configs, "zone.id.rewarded.video", String.class);
		// debug.mode defaults to false when absent from the configs.
		Boolean testMode = getConfig(configs, "debug.mode", false, Boolean.class);

		if (StringUtils.isEmpty(gameId)) {
			FyberLogger.warn(TAG, "Game key is missing. Adapter won't start.");
			return false;
		}

		// Game id must be a positive decimal number without a leading zero: 12345 passes, while
		// 0123 or abc stops the adapter.
		if (!gameId.matches("[1-9][0-9]*")) {
			FyberLogger.warn(TAG, "Game key value is not valid. Adapter won't start.");
			return false;
		}

		// Capacity two: the interstitial adapter is always added, the rewarded one only when a
		// rewarded zone id is configured.
		listeners = new ArrayList<IUnityAdsListener>(2);
		interstitial = new UnityAdsInterstitialAdapter(this, configs);
		listeners.add(interstitial);

		if(StringUtils.isNotEmpty(zoneId)) {
			rewardedVideo = new UnityAdsRewardedVideoAdapter(this);
			rewardedVideo.setZoneId(zoneId);
			listeners.add(rewardedVideo);
		} else {
			FyberLogger.warn(TAG, "Zone id for rewarded video is empty. Rewarded video format will be unavailable for UnityAds");
		}

		// Metadata is committed first, then debug mode is set, and initialize comes last.
		MediationMetaData metaData = new MediationMetaData(activity);
		metaData.setName("Fyber");
		metaData.setVersion(Fyber.VERSION);
		metaData.commit();

		UnityAds.setDebugMode(testMode);
		UnityAds.initialize(activity, gameId, this);

		return true;
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
		// Iterates the list built in start, so each adapter receives the callback in insertion
		// order.
		for (IUnityAdsListener listener : listeners) {
			listener.onUnityAdsError(unityAdsError, message);
		}
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		for (IUnityAdsListener listener : listeners) {
			listener.onUnityAdsFinish(placementId, finishState);
		}
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		for (IUnityAdsListener listener : listeners) {
			listener.onUnityAdsReady(placementId);
		}
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		for (IUnityAdsListener listener : listeners) {
			listener.onUnityAdsStart(placementId);
		}
	}

	@Override
	public String getNetworkName() {
		return "Applifier";
	}

	@Override
	public String getSdkVersion() {
		return "2.1.1-r1";
	}

	@Override
	public UnityAdsInterstitialAdapter getInterstitialProvider() {
		return interstitial;
	}

	@Override
	public BannerMediationAdapter<UnityAdsAdapter> getBannerProvider() {
		return null;
	}

	@Override
	public UnityAdsRewardedVideoAdapter getRewardedProvider() {
		// Null when no rewarded zone id was configured or start returned before creating adapters.
		return rewardedVideo;
	}
}
