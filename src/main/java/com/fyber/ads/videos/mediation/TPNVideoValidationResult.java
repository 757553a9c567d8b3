package com.fyber.ads.videos.mediation;

/**
 * The outcome of asking a mediated network for a rewarded video.
 */
public enum TPNVideoValidationResult {
	/**
	 * Only Success makes an adapter's check answer available.
	 */
	AdapterNotIntegrated,
	NoVideoAvailable,
	Success,
	Timeout,
	Error
}
