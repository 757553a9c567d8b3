package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.config.FyberConfig;
import com.fyber.utils.DeviceUtils;
import com.fyber.utils.Request;
import com.fyber.utils.UrlBuilder;

/**
 * The offer-wall requester: create(callback).request(context) answers with an intent for the offer wall of
 * the started app and user, or with SDK_NOT_STARTED before the library is started.
 */
public final class OfferWallRequester {

	private final RequestCallback callback;

	private OfferWallRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static OfferWallRequester create(RequestCallback callback) {
		return new OfferWallRequester(callback);
	}

	public final void request(Context context) {
		// On null the callback has already been told SDK_NOT_STARTED.
		FyberConfig config = RequestError.startedConfig(callback);
		if (config == null)
			return;
		// Must precede build(), which appends the device details gathered here.
		DeviceUtils.initialize(context);
		String url = Request.create(UrlBuilder.forEndpoint("ofw").addKeyValue("appid", config.getAppId()), config.getAdvertiserConfig()).build().getUrl();
		// The address travels to the activity in the intent; nothing is loaded here.
		callback.onAdAvailable(new Intent(context, OfferWallActivity.class).putExtra(OfferWallActivity.EXTRA_URL, url));
	}
}
