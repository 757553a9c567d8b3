package com.fyber.exceptions;

/**
 * A failed mediation request; the message tells why.
 */
public class AdapterException extends Exception {

	/**
	 * The code is not kept; only the message is.
	 */
	public AdapterException(String errorCode, String message) {
		super(message);
	}
}
