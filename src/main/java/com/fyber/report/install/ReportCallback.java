/*
 * Base callback for reports: it logs failed response codes under the subclass's tag and leaves
 * success handling to subclasses.
 */
package com.fyber.report.install;

import android.util.Log;

import com.fyber.utils.FyberLogger;

public abstract class ReportCallback {
	protected abstract String getTag();

	public final void reportFailure(int responseCode) {
		String message = "Report was unsuccessful. Response code: " + responseCode;
		// Falls back to Android's Log when FyberLogger is not logging, so the failure is still
		// logged.
		if (FyberLogger.isLogging()) {
			FyberLogger.info(getTag(), message);
		} else {
			Log.i(getTag(), message);
		}
	}

	public abstract void onSuccess();
}
