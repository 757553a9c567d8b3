package com.fyber.mediation;

import android.app.Activity;

import com.fyber.ads.banners.mediation.BannerProvider;
import com.fyber.ads.interstitials.adapter.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.VideoMediationAdapter;
import com.fyber.ads.videos.mediation.VideoProvider;

import java.util.Map;

/**
 * Base of the mediated networks' adapters. The coordinator starts each one with its configuration
 * and reaches its formats through the provider getters; a null provider means the format is not
 * served.
 */
public abstract class MediationAdapter {

	/**
	 * Starts the adapter with its configuration; false when it can't run.
	 */
	public boolean start(Activity activity, Map<String, Object> configs) {
		// By default any configuration lets the adapter start.
		return true;
	}

	public abstract String getNetworkName();

	public abstract String getSdkVersion();

	public abstract InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialProvider();

	public abstract BannerProvider<? extends MediationAdapter> getBannerProvider();

	public VideoProvider<? extends MediationAdapter> getVideoProvider() {
		// By default this is the rewarded provider, null unless overridden, so such an adapter
		// serves no rewarded video.
		return getRewardedProvider();
	}

	public VideoMediationAdapter<? extends MediationAdapter> getRewardedProvider() {
		return null;
	}

	/**
	 * Names this adapter to its network: network name and version.
	 */
	public String getTag() {
		// For example, "Net" and "1.0" give "Net-1.0".
		return getNetworkName() + "-" + getSdkVersion();
	}

	/**
	 * The value under the key when it has the asked type, else null.
	 */
	public static <T> T getConfig(Map<String, Object> configs, String key, Class<T> type) {
		Object value = configs != null ? configs.get(key) : null;
		// A null map, a missing key or a value of another type gives null. An Integer asked for as
		// String also gives null.
		return type.isInstance(value) ? type.cast(value) : null;
	}

	public static <T> T getConfig(Map<String, Object> configs, String key, T defaultValue, Class<T> type) {
		T value = getConfig(configs, key, type);
		// The default covers a missing key and a wrong type alike.
		return value != null ? value : defaultValue;
	}

	protected <T> T getConfiguration(Map<String, Object> configs, String key, Class<T> type) {
		return getConfig(configs, key, type);
	}

	protected <T> T getConfigurationOrDefault(Map<String, Object> configs, String key, T defaultValue, Class<T> type) {
		return getConfig(configs, key, defaultValue, type);
	}
}
