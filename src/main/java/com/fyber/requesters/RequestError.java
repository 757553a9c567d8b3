package com.fyber.requesters;

import com.fyber.Fyber;
import com.fyber.config.FyberConfig;

/**
 * Why an ad request failed; getDescription() gives the description.
 */
public enum RequestError {
	/**
	 * Each constant's description is what getDescription() returns.
	 */
	SDK_NOT_STARTED("The SDK has not been started"),
	REQUEST_TIMEOUT("The request timed out"),
	UNKNOWN_ERROR("An unknown error occurred");

	private final String description;

	RequestError(String description) {
		this.description = description;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * The started library's config for a request, or null once the callback has been told why
	 * the request can't be made.
	 */
	static FyberConfig startedConfig(RequestCallback callback) {
		FyberConfig config = Fyber.getConfig();
		// The callback is told here, so callers only need to return on null.
		if (!config.isStarted()) {
			callback.onRequestError(SDK_NOT_STARTED);
			return null;
		}
		return config;
	}
}
