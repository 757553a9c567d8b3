package com.fyber.requesters;

/**
 * Why an ad request failed; a() gives the description.
 */
public enum RequestError {
	SDK_NOT_STARTED("The SDK has not been started"),
	NULL_CONTEXT_REFERENCE("The context is null"),
	CONNECTION_ERROR("The server could not be reached"),
	REQUEST_TIMEOUT("The request timed out"),
	UNKNOWN_ERROR("An unknown error occurred");

	private final String description;

	RequestError(String description) {
		this.description = description;
	}

	public final String a() {
		return description;
	}
}
