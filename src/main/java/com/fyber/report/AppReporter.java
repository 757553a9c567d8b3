/*
 * Base class for sending an app report to a Fyber endpoint. report() builds a request from the
 * subclass's settings and endpoint, adds the app id and the subclass's params, lets the subclass
 * adjust the built request, and sends it on a new thread with the subclass's callback.
 */
package com.fyber.report;

import android.content.Context;
import android.util.Log;

import com.fyber.config.AdvertiserConfig;
import com.fyber.network.RequestSender;
import com.fyber.report.install.ReportCallback;
import com.fyber.utils.DeviceUtils;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.fyber.utils.UrlBuilder;
import com.fyber.utils.Request;

import java.util.Collections;
import java.util.Map;

public abstract class AppReporter {

	protected Map<String, String> params;
	protected final String appId;

	protected AppReporter(String appId) {
		// Enforced here, so every subclass instance has a non-empty appId.
		if (StringUtils.isNullOrEmpty(appId))
			throw new IllegalArgumentException("App id cannot be null nor empty.");

		this.appId = appId;
	}

	/**
	 * Sends the report asynchronously on a new thread.
	 * 
	 * @param context
	 *            - A context object
	 * @return false if the device runs an Android API level below 14
	 */
	public boolean report(Context context) {
		// reporting requires Android API level 14 or above
		if (!DeviceUtils.hasApiLevel14()) {
			String message = "Only devices running Android API level 14 and above are able to report";
			if (FyberLogger.isLogging()) {
				FyberLogger.info(getTag(), message);
			} else {
				Log.i(getTag(), message);
			}
			return false;
		}

		// Done before the request is created.
		DeviceUtils.initialize(context);

		// Create request
		AdvertiserConfig settings = getSettings();
		Request request = Request.create(UrlBuilder.forEndpoint(getEndpoint()), settings);
		request.addParameters(Collections.singletonMap("appid", appId));
		request.addParameters(params);

		request.build();
		// Runs after build(), and its return value is ignored, so subclasses must change the
		// request they are given.
		prepareRequest(request);

		RequestSender sender = new RequestSender(request, createCallback());
		// Each call starts its own thread; true is returned once the thread starts, not once the
		// report succeeds.
		new Thread(sender).start();
		return true;
	}

	protected abstract AdvertiserConfig getSettings();

	protected abstract Request prepareRequest(Request request);

	protected abstract String getEndpoint();

	protected abstract String getTag();

	protected abstract ReportCallback createCallback();
}
