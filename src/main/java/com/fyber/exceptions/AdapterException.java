package com.fyber.exceptions;

/**
 * A failed mediation request, with the error code the adapter reported.
 */
public class AdapterException extends Exception {

	private final String errorCode;

	public AdapterException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
