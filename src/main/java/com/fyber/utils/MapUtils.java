/*
 * Tells whether a map is non-null and holds at least one entry.
 */
package com.fyber.utils;

import java.util.Map;

public class MapUtils {

	public static boolean isNotEmpty(Map<?, ?> map) {
		return map != null && !map.isEmpty();
	}
}
