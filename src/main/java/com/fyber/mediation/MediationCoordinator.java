/*
 * Keeps a registry of started mediation adapters keyed by network name and routes rewarded video
 * and interstitial calls to them. start reads the raw JSON resource into one settings map per
 * network, clears the registry, then starts each known adapter that has settings and keeps those
 * whose start returns true. Every later lookup goes through that registry, so a network with no
 * settings or a failed start answers as not integrated, with false or an already completed false
 * future. Requests find nothing until start has run, and calling start again replaces the
 * registry.
 */
package com.fyber.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.AdFormat;
import com.fyber.ads.internal.AdEventListener;
import com.fyber.ads.internal.AdSpec;
import com.fyber.ads.interstitials.adapter.InterstitialMediationAdapter;
import com.fyber.ads.interstitials.state.InterstitialAdCallback;
import com.fyber.ads.videos.mediation.TPNVideoEvent;
import com.fyber.ads.videos.mediation.VideoProvider;
import com.fyber.exceptions.AdapterException;
import com.fyber.mediation.adcolony.AdColonyAdapter;
import com.fyber.mediation.fyber.FyberMediationAdapter;
import com.fyber.mediation.provider.ProviderRequest;
import com.fyber.mediation.unityads.UnityAdsAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Starts the mediation adapters with the configurations shipped with the app (res/raw/
 * mediation_adapters.json: one object of settings per network name) and hands requests to the
 * started ones.
 */
public final class MediationCoordinator {

	public static final MediationCoordinator INSTANCE = new MediationCoordinator();

	private static final String TAG = "MediationCoordinator";
	private static final String CONFIG_RESOURCE = "mediation_adapters";

	/**
	 * A concurrent map, so lookups from other threads stay valid while start clears and refills
	 * it; between the clear and the puts they find no adapters.
	 */
	private final Map<String, MediationAdapter> adapters = new ConcurrentHashMap<String, MediationAdapter>();

	private MediationCoordinator() {
	}

	/**
	 * Starts every adapter that the shipped configurations name.
	 */
	public void start(Activity activity) {
		start(activity, readConfigs(activity));
	}

	public void start(Activity activity, Map<String, Map<String, Object>> configs) {
		// Clearing first means that a second start drops adapters whose settings are gone or whose
		// start now fails.
		adapters.clear();
		// New adapter instances are made on each start, so instances from an earlier start are no
		// longer reached.
		MediationAdapter[] all = {new FyberMediationAdapter(), new AdColonyAdapter(), new UnityAdsAdapter()};
		for (MediationAdapter adapter : all) {
			// The JSON's top-level names must equal getNetworkName exactly, or the adapter is
			// skipped.
			Map<String, Object> config = configs.get(adapter.getNetworkName());
			if (config == null) {
				FyberLogger.debug(TAG, "No configuration for " + adapter.getNetworkName());
			} else if (adapter.start(activity, config)) {
				adapters.put(adapter.getNetworkName(), adapter);
			} else {
				FyberLogger.warn(TAG, adapter.getNetworkName() + " adapter did not start");
			}
		}
	}

	public boolean isAdapterIntegrated(String name, AdFormat format) {
		switch (format) {
			case REWARDED_VIDEO:
				return getVideoProvider(name) != null;
			case INTERSTITIAL:
				return getInterstitialProvider(name) != null;
			// A format added to AdFormat without a case here answers false.
			default:
				return false;
		}
	}

	/**
	 * Asks the spec's network for a rewarded video; the future answers whether one is ready, false
	 * at once when the network has no rewarded adapter.
	 */
	public Future<Boolean> checkVideoAvailability(Context context, AdSpec spec) {
		VideoProvider<?> provider = getVideoProvider(spec.getProviderName());
		if (provider == null) {
			// A FutureTask over an empty runnable, run at once, is already done with FALSE, so
			// get() returns without blocking.
			FutureTask<Boolean> none = new FutureTask<Boolean>(new Runnable() {
				@Override
				public void run() {
				}
			}, Boolean.FALSE);
			none.run();
			return none;
		}
		return provider.checkVideoAvailability(context);
	}

	/**
	 * Plays the network's video got by the last check; false when the network has no rewarded
	 * adapter.
	 */
	public boolean playVideo(Activity activity, String providerName, AdEventListener<? super TPNVideoEvent> listener) {
		VideoProvider<?> provider = getVideoProvider(providerName);
		if (provider == null) {
			return false;
		}
		provider.playVideo(activity, listener);
		return true;
	}

	/**
	 * Loads an interstitial from the request's network; false when the network has none.
	 */
	public boolean requestInterstitial(Context context, ProviderRequest request, ProviderRequestListener<Boolean, AdapterException> listener) {
		InterstitialMediationAdapter<?> provider = getInterstitialProvider(request.getProviderName());
		if (provider == null) {
			return false;
		}
		// True only means the request was handed over; the outcome of the load arrives through the
		// listener.
		provider.request(context, request, listener);
		return true;
	}

	/**
	 * Shows the network's loaded interstitial; its events go to the callback.
	 */
	public boolean showInterstitial(Activity activity, String providerName, InterstitialAdCallback callback) {
		InterstitialMediationAdapter<?> provider = getInterstitialProvider(providerName);
		// Short-circuits, so without a provider show is never called and the answer is false.
		return provider != null && provider.show(activity, callback);
	}

	private VideoProvider<?> getVideoProvider(String name) {
		// The null name is checked first because ConcurrentHashMap.get throws on a null key.
		MediationAdapter adapter = name != null ? adapters.get(name) : null;
		return adapter != null ? adapter.getVideoProvider() : null;
	}

	private InterstitialMediationAdapter<?> getInterstitialProvider(String name) {
		MediationAdapter adapter = name != null ? adapters.get(name) : null;
		return adapter != null ? adapter.getInterstitialProvider() : null;
	}

	private static Map<String, Map<String, Object>> readConfigs(Context context) {
		Map<String, Map<String, Object>> configs = new HashMap<String, Map<String, Object>>();
		int id = context.getResources().getIdentifier(CONFIG_RESOURCE, "raw", context.getPackageName());
		// getIdentifier returns 0 when the app ships no such raw resource; then the map stays
		// empty and no adapter starts.
		if (id == 0) {
			FyberLogger.warn(TAG, "No mediation configuration shipped");
			return configs;
		}
		try {
			JSONObject json = new JSONObject(StringUtils.read(context.getResources().openRawResource(id)));
			// The catch sits outside the loop, so one malformed network entry stops the reading
			// and keeps only the networks read before it, in json.keys() order.
			for (Iterator<String> names = json.keys(); names.hasNext(); ) {
				String name = names.next();
				configs.put(name, toConfig(json.getJSONObject(name)));
			}
		} catch (IOException | JSONException e) {
			FyberLogger.error(TAG, "Unreadable mediation configuration: " + e.getMessage());
		}
		return configs;
	}

	// A JSON array becomes a String[], as the adapters read their zone lists.
	private static Map<String, Object> toConfig(JSONObject json) throws JSONException {
		Map<String, Object> config = new HashMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = json.get(key);
			if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				String[] strings = new String[array.length()];
				for (int i = 0; i < strings.length; i++) {
					strings[i] = array.getString(i);
				}
				value = strings;
			}
			// Values other than arrays are stored as org.json returns them, and getConfig checks
			// the type with isInstance, so an adapter asking for a different type than the JSON
			// holds gets null.
			config.put(key, value);
		}
		return config;
	}
}
