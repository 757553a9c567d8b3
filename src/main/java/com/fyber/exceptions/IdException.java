package com.fyber.exceptions;

/**
 * Thrown when an app id cannot be used for the asked job.
 */
public class IdException extends Exception {

	/**
	 * Fyber.start logs this message when the install report is refused.
	 */
	public IdException(String message) {
		super(message);
	}
}
