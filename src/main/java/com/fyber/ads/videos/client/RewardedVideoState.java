package com.fyber.ads.videos.client;

/**
 * Where the rewarded-video client is: idle (cleared), asking the page for offers, holding offers
 * to show, or showing them.
 */
public enum RewardedVideoState {
	/**
	 * READY_TO_CHECK_OFFERS is the cleared state that isCleared tests for.
	 */
	READY_TO_CHECK_OFFERS, REQUESTING_OFFERS, READY_TO_SHOW_OFFERS, SHOWING_OFFERS;

	/** How a shown video ended; its name is the activity's ENGAGEMENT_STATUS. */
	public enum Result {
		CLOSE_FINISHED, CLOSE_ABORTED, ERROR
	}
}
