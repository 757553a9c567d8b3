package com.fyber.utils;

import android.os.Build;

/**
 * The Android API level the library runs on.
 */
public final class SdkVersion {

	public static boolean isAtLeast(int api) {
		// True when the running level equals or exceeds api.
		return Build.VERSION.SDK_INT >= api;
	}
}
