package com.fyber.currency;

import com.fyber.network.VirtualCurrencyRequester.VirtualCurrencyResponse;

/**
 * A failed currency query: its kind, the server's error code and message.
 */
public final class VirtualCurrencyErrorResponse implements VirtualCurrencyResponse {

	public enum ErrorType {
		SERVER_RETURNED_ERROR, ERROR_OTHER
	}

	private final ErrorType error;
	private final String errorCode;
	private final String errorMessage;

	public VirtualCurrencyErrorResponse(ErrorType error, String errorCode, String errorMessage) {
		this.error = error;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public final ErrorType getError() {
		return error;
	}

	public final String getErrorCode() {
		return errorCode;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}
}
