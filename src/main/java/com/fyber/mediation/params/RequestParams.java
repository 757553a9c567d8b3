/*
 * Holds request parameters of any type in a lazily created map, plus a string-typed wrapper
 * created alongside it. Writes through put or putValue are dropped when StringUtils reports the
 * key as empty. Reads return null, or the given default, when the map is absent, the key is
 * missing or the stored value has another type.
 */
package com.fyber.mediation.params;

import com.fyber.requesters.parameters.RequestParameters;
import com.fyber.utils.MapUtils;
import com.fyber.utils.StringUtils;
import com.fyber.utils.StringViewMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for storing request parameters of any type.
 * Used just like any other RequestParameters.
 */
public final class RequestParams implements RequestParameters {

	public static String AD_ID_KEY = "AD_ID";
	private Map<String, Object> data;
	private Map<String, String> stringData;

	@Override
	public final RequestParameters put(String key, Object value) {
		putValue(key, value);
		return this;
	}

	public final RequestParams putValue(String key, Object value) {
		if (StringUtils.isNotEmpty(key)) {
			getData().put(key, value);
		}
		return this;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T> T getValue(String key) {
		if (data != null) {
			return (T) data.get(key);
		}
		return null;
	}

	@Override
	public final <T> T getValue(String key, Class<T> type, T defaultValue) {
		T value = getValue(key, type);
		return value != null ? value : defaultValue;
	}

	public final <T> T getValue(String key, Class<T> type) {
		if (MapUtils.isNotEmpty(data)) {
			Object value = data.get(key);
			// isAssignableFrom accepts subclasses: a stored Integer read as Number is returned,
			// while reading it as String gives null.
			if (value != null && type.isAssignableFrom(value.getClass())) {
				return type.cast(value);
			}
		}
		return null;
	}

	public final Map<String, Object> getData() {
		if (data == null) {
			data = new HashMap<String, Object>();
			stringData = new StringViewMap(data);
		}
		return data;
	}

	public final Map<String, String> getStringData() {
		// Returns an empty map until data holds at least one entry, which also covers data still
		// being null.
		if (MapUtils.isNotEmpty(data)) {
			return stringData;
		} else {
			return Collections.emptyMap();
		}
	}

	@Override
	public final String getType() {
		return "";
	}
}
