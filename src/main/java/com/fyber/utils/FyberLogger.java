/*
 * Gates all four log levels behind one static switch and forwards to Android's Log only while it
 * is on.
 */
package com.fyber.utils;

import android.util.Log;

/**
 * Logging of the ads library; silent until switched on with enableLogging(true).
 */
public class FyberLogger {

	private static boolean logging = false;

	public static void enableLogging(boolean enabled) {
		logging = enabled;
	}

	public static boolean isLogging() {
		return logging;
	}

	public static void debug(String tag, String message) {
		if (logging) {
			// String.valueOf turns a null message into the text "null", so Log never receives
			// null.
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void info(String tag, String message) {
		if (logging) {
			Log.i(tag, String.valueOf(message));
		}
	}

	public static void warn(String tag, String message) {
		if (logging) {
			Log.w(tag, String.valueOf(message));
		}
	}

	public static void error(String tag, String message) {
		if (logging) {
			Log.e(tag, String.valueOf(message));
		}
	}
}
