package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;
import com.fyber.config.FyberConfig;

/**
 * Why an ad request failed; a() gives the description.
 */
public enum RequestError {
	SDK_NOT_STARTED("The SDK has not been started"),
	NULL_CONTEXT_REFERENCE("The context is null"),
	CONNECTION_ERROR("The server could not be reached"),
	REQUEST_TIMEOUT("The request timed out"),
	UNKNOWN_ERROR("An unknown error occurred");

	private final String description;

	RequestError(String description) {
		this.description = description;
	}

	public final String a() {
		return description;
	}

	/**
	 * The started library's config for a request, or null once the callback has been told why
	 * the request can't be made.
	 */
	static FyberConfig startedConfig(Context context, f callback) {
		FyberConfig config = Fyber.getConfig();
		if (!config.isStarted()) {
			callback.onRequestError(SDK_NOT_STARTED);
			return null;
		}
		if (context == null) {
			callback.onRequestError(NULL_CONTEXT_REFERENCE);
			return null;
		}
		return config;
	}
}
