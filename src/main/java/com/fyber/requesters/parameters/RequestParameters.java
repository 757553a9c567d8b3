package com.fyber.requesters.parameters;

/**
 * Parameters handed with a request, read back by key and type.
 */
public interface RequestParameters {

	/**
	 * Returns RequestParameters, so calls can be chained.
	 */
	RequestParameters put(String key, Object value);

	<T> T getValue(String key);

	<T> T getValue(String key, Class<T> type, T defaultValue);

	String getType();
}
