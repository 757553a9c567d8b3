package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

/**
 * Hears the answer to an ad request.
 */
public interface RequestCallback {
	void onAdAvailable(Intent intent);

	/**
	 * Carries the format that had no ad.
	 */
	void onAdNotAvailable(AdFormat adFormat);

	void onRequestError(RequestError error);
}
