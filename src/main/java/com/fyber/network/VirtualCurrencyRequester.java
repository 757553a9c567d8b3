package com.fyber.network;

/**
 * The currency server's answers.
 */
public final class VirtualCurrencyRequester {

	/** An answer of the currency server: a success, or a VirtualCurrencyErrorResponse. */
	public interface VirtualCurrencyResponse {
	}

	/**
	 * No instances: the class only groups the response type.
	 */
	private VirtualCurrencyRequester() {
	}
}
