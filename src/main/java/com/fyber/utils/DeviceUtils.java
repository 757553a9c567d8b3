/*
 * Gathers the device's OS release, maker and model, locale and Android ID once into a shared map,
 * which every request copies in as query parameters.
 */
package com.fyber.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device's details that go with every request to the ads server.
 */
public final class DeviceUtils {

	private static final Map<String, String> params = new HashMap<String, String>();

	public static boolean hasApiLevel14() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static synchronized void initialize(Context context) {
		// A filled map means an earlier call already ran, so later calls and their contexts change
		// nothing.
		if (!params.isEmpty())
			return;
		params.put("os_version", Build.VERSION.RELEASE);
		params.put("phone_version", Build.MANUFACTURER + "_" + Build.MODEL);
		params.put("language", Locale.getDefault().toString());
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Without an ID the key is left out rather than stored as null.
		if (androidId != null)
			params.put("android_id", androidId);
	}

	public static synchronized Map<String, String> getParams() {
		return new HashMap<String, String>(params);
	}
}
