/*
 * Wraps the message of a failed virtual currency query, which callers read through
 * getErrorMessage.
 */
package com.fyber.currency;

import com.fyber.network.VirtualCurrencyRequester.VirtualCurrencyResponse;

/**
 * A failed currency query and its message.
 */
public final class VirtualCurrencyErrorResponse implements VirtualCurrencyResponse {

	/**
	 * Tells an error answer from the server apart from any other failure.
	 */
	public enum ErrorType {
		SERVER_RETURNED_ERROR, ERROR_OTHER
	}

	private final String errorMessage;

	public VirtualCurrencyErrorResponse(ErrorType error, String errorCode, String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}
}
