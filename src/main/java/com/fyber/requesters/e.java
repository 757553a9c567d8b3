package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.config.FyberConfig;
import com.fyber.utils.DeviceUtils;
import com.fyber.utils.Request;
import com.fyber.utils.UrlBuilder;

/**
 * The offer-wall requester: a(callback).a(context) answers with an intent for the offer wall of
 * the started app and user, or with SDK_NOT_STARTED before the library is started.
 */
public final class e {

	private final f callback;

	private e(f callback) {
		this.callback = callback;
	}

	public static e a(f callback) {
		return new e(callback);
	}

	public final void a(Context context) {
		FyberConfig config = RequestError.startedConfig(callback);
		if (config == null)
			return;
		DeviceUtils.initialize(context);
		String url = Request.create(UrlBuilder.forEndpoint("ofw").addKeyValue("appid", config.getAppId()), config.getAdvertiserConfig()).build().getUrl();
		callback.onAdAvailable(new Intent(context, OfferWallActivity.class).putExtra(OfferWallActivity.EXTRA_URL, url));
	}
}
