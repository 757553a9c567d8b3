/*
 * Stores the install sub id and install referrer as strings under fixed keys. Each save is
 * committed with apply(), which writes to disk in the background.
 */
package com.fyber.report.install;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes install data to the "FyberPreferences" file in private mode.
 */
public final class InstallPreferences {
	private SharedPreferences prefs;

	public InstallPreferences(Context context) {
		prefs = context.getSharedPreferences("FyberPreferences", Context.MODE_PRIVATE);
	}

	public final void saveInstallSubId(String installTime) {
		// The value passed as installTime is stored under the "InstallSubId" key.
		prefs.edit().putString("InstallSubId", installTime).apply();
	}

	public final void saveInstallReferrer(String referrer) {
		prefs.edit().putString("InstallReferrer", referrer).apply();
	}
}
