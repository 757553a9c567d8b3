package com.fyber.ads.internal;

/**
 * Hears the events of an ad.
 */
public interface AdEventListener<E> {

	/**
	 * Does nothing unless overridden, so a listener handles only the events it needs.
	 */
	default void onEvent(E event) {
	}
}
