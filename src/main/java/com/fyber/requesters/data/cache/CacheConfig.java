package com.fyber.requesters.data.cache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a network may cache its videos, as the page's params (a JSON object) tell it.
 */
public final class CacheConfig {

	private final JSONObject params;

	/**
	 * Made only through Builder.
	 */
	private CacheConfig(JSONObject params) {
		this.params = params;
	}

	public static final class Builder {

		private final JSONObject params;

		private Builder(JSONObject params) {
			this.params = params;
		}

		/**
		 * Missing or unreadable params give an empty configuration.
		 */
		public static Builder fromParams(String params) {
			try {
				// Null params give an empty configuration rather than an error.
				return new Builder(params == null ? new JSONObject() : new JSONObject(params));
			} catch (JSONException e) {
				// Text that doesn't parse as a JSON object is treated like missing params.
				return new Builder(new JSONObject());
			}
		}

		public final CacheConfig build() {
			// The config shares the builder's JSON object.
			return new CacheConfig(params);
		}
	}
}
