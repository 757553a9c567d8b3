/*
 * Checks whether one mediated network has a rewarded video ready for the client's current request,
 * and reports exactly one TPNVideoValidationResult per run unless the client has been cleared, in
 * which case it only logs. It builds a RewardedVideoAdSpec carrying the request data, the provider
 * id and cache settings, then asks MediationCoordinator first whether the adapter is integrated
 * and then whether a video is available. Success and NoVideoAvailable follow the answer, Timeout
 * follows a wait over 4500 ms, and an interrupted or failed check gives Error.
 */
package com.fyber.ads.videos.client;

import android.net.Uri;

import com.fyber.ads.AdFormat;
import com.fyber.ads.videos.mediation.TPNVideoValidationResult;
import com.fyber.mediation.MediationCoordinator;
import com.fyber.requesters.data.RequestData;
import com.fyber.requesters.data.cache.CacheConfig;
import com.fyber.utils.FyberLogger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class AdValidationTask implements Runnable {
	final VideoValidator validator;
	final String providerApiKey;
	final String providerId;
	final Uri uri;
	final String placementId;

	AdValidationTask(VideoValidator validator, String providerApiKey, String providerId, Uri uri, String placementId) {
		this.validator = validator;
		this.providerApiKey = providerApiKey;
		this.providerId = providerId;
		this.uri = uri;
		this.placementId = placementId;
	}

	@Override
	public final void run() {
		RequestData requestData = validator.client.requestData;
		if (!validator.client.isCleared()) {
			// The spec takes its placement id from the request data, while every report below
			// passes the placementId given to the constructor.
			RewardedVideoAdSpec adSpec = new RewardedVideoAdSpec(providerApiKey, providerId, requestData.getPlacementId());
			adSpec.setRequestData(validator.client.requestData);
			adSpec.getContextData().put("id", providerId);

			String params = uri.getQueryParameter("params");
			// The cache settings come from the params query parameter of the validation URI and
			// travel with the spec under CACHE_CONFIG.
			CacheConfig cacheConfig = CacheConfig.Builder.fromParams(params).build();
			adSpec.getContextData().put("CACHE_CONFIG", cacheConfig);

			if (!MediationCoordinator.INSTANCE.isAdapterIntegrated(providerApiKey, AdFormat.REWARDED_VIDEO))
				validator.client.reportValidationResult(adSpec, providerApiKey, placementId, TPNVideoValidationResult.AdapterNotIntegrated, providerId);
			else {
				try {
					// Blocks this worker thread for at most 4500 ms; if the availability future
					// has not completed by then, Timeout is reported.
					Boolean hasVideoAvailable = MediationCoordinator.INSTANCE.checkVideoAvailability(validator.client.context, adSpec).get(4500, TimeUnit.MILLISECONDS);
					if (hasVideoAvailable)
						validator.client.reportValidationResult(adSpec, providerApiKey, placementId, TPNVideoValidationResult.Success, providerId);
					else
						validator.client.reportValidationResult(adSpec, providerApiKey, placementId, TPNVideoValidationResult.NoVideoAvailable, providerId);
				} catch (InterruptedException e) {
					validator.client.reportValidationResult(adSpec, providerApiKey, placementId, TPNVideoValidationResult.Error, providerId);
				} catch (ExecutionException e) {
					validator.client.reportValidationResult(adSpec, providerApiKey, placementId, TPNVideoValidationResult.Error, providerId);
				} catch (TimeoutException e) {
					validator.client.reportValidationResult(adSpec, providerApiKey, placementId, TPNVideoValidationResult.Timeout, providerId);
				}
			}
		} else {
			FyberLogger.debug("RewardedVideoClient", "It seems the client has already been cleared... " + "Not performing the validation of the following network - " + providerApiKey);
		}
	}
}
