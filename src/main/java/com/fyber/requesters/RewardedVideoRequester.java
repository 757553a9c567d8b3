package com.fyber.requesters;

import android.content.Context;

import com.fyber.ads.videos.client.RewardedVideoClient;
import com.fyber.config.FyberConfig;
import com.fyber.requesters.data.RequestData;
import com.fyber.utils.DeviceUtils;
import com.fyber.utils.Request;
import com.fyber.utils.UrlBuilder;

/**
 * The rewarded-video requester: create(callback).request(context) has the rewarded-video client load the page
 * of the started app and user, and the client answers the callback; before the library is started
 * the answer is SDK_NOT_STARTED. Called on the main thread.
 */
public final class RewardedVideoRequester {

	private final RequestCallback callback;

	private RewardedVideoRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static RewardedVideoRequester create(RequestCallback callback) {
		return new RewardedVideoRequester(callback);
	}

	/**
	 * Answers reach the callback through the client, not through this method.
	 */
	public final void request(Context context) {
		FyberConfig config = RequestError.startedConfig(callback);
		if (config == null)
			return;
		// Must precede build(), which appends the device details gathered here.
		DeviceUtils.initialize(context);
		Request request = Request.create(UrlBuilder.forEndpoint("videos").addKeyValue("appid", config.getAppId()), config.getAdvertiserConfig()).build();
		// The game's requests name no placement.
		RewardedVideoClient.INSTANCE.requestOffers(context, new RequestData(request, null), callback);
	}
}
