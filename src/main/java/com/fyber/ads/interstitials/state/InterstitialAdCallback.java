package com.fyber.ads.interstitials.state;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;

/**
 * Hears a shown interstitial: shown, cancelled, closed, or an error.
 */
public interface InterstitialAdCallback {

	/**
	 * Every callback defaults to nothing; implement only what is needed.
	 */
	default void onAdShown() {
	}

	default void onAdCancelled() {
	}

	default void onAdClosed(String code, InterstitialAdCloseReason reason) {
	}

	default void onAdError(String code, String message) {
	}
}
