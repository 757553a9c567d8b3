package com.fyber.ads.internal;

/**
 * Where an ad request stands.
 */
public enum AdRequestStatus {
	/**
	 * The single status: offers have not been checked yet.
	 */
	READY_TO_CHECK_OFFERS
}
