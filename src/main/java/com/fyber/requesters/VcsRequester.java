package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;
import com.fyber.config.FyberConfig;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.cache.VirtualCurrencyCache;
import com.fyber.network.VirtualCurrencyRequester.VirtualCurrencyResponse;
import com.fyber.utils.DeviceUtils;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.Request;
import com.fyber.utils.StringUtils;
import com.fyber.utils.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Asks the currency server (the "vcs" endpoint) what the started user earned since the last query.
 * Answers are kept through the VirtualCurrencyCache, which lets one query through every 15 seconds
 * per user and answers the others from what it keeps. Runs off the main thread.
 */
public final class VcsRequester {

	private static final String TAG = "VcsRequester";
	/**
	 * One per process: cached answers are looked up by user and this id, so a new process never
	 * gets an earlier process's answers.
	 */
	private static final String SESSION_ID = UUID.randomUUID().toString();
	private static final VirtualCurrencyCache cache = new VirtualCurrencyCache();

	/** The server's answer to a query: the coins earned since the last one. */
	public static final class Credit implements VirtualCurrencyResponse {

		private final double deltaOfCoins;

		Credit(double deltaOfCoins) {
			this.deltaOfCoins = deltaOfCoins;
		}

		public final double getDeltaOfCoins() {
			return deltaOfCoins;
		}
	}

	public final VirtualCurrencyResponse send(Context context) {
		FyberConfig config = Fyber.getConfig();
		VirtualCurrencyResponse response;
		// The lock covers only the cache calls, so a slow query never blocks other threads' cached
		// reads.
		synchronized (cache) {
			response = cache.getCachedResponse(config.getUserId(), SESSION_ID);
		}
		if (response == null) {
			DeviceUtils.initialize(context);
			Request request = Request.create(UrlBuilder.forEndpoint("vcs").addKeyValue("appid", config.getAppId()), config.getAdvertiserConfig()).build();
			// query never returns null, so an answer is always cached and logged.
			response = query(request);
			synchronized (cache) {
				// Error answers are cached as well, so a failure is repeated from the cache like a
				// success.
				cache.putResponse(response, config.getUserId(), SESSION_ID);
			}
		}
		if (response instanceof Credit)
			FyberLogger.info(TAG, "Delta of coins: " + ((Credit) response).getDeltaOfCoins());
		else
			FyberLogger.warn(TAG, "Currency query failed: " + ((VirtualCurrencyErrorResponse) response).getErrorMessage());
		return response;
	}

	private static VirtualCurrencyResponse query(Request request) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			int code = connection.getResponseCode();
			// The body is parsed as JSON for errors too; a body that isn't JSON ends up as
			// ERROR_OTHER.
			JSONObject json = new JSONObject(StringUtils.read(code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream()));
			connection.disconnect();
			if (code / 100 == 2)
				return new Credit(json.getDouble("delta_of_coins"));
			return new VirtualCurrencyErrorResponse(VirtualCurrencyErrorResponse.ErrorType.SERVER_RETURNED_ERROR, json.optString("code"), json.optString("message"));
		} catch (IOException | JSONException e) {
			// A null exception message becomes the text "null".
			return new VirtualCurrencyErrorResponse(VirtualCurrencyErrorResponse.ErrorType.ERROR_OTHER, "", String.valueOf(e.getMessage()));
		}
	}
}
