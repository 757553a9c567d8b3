package com.fyber.report.install;

import com.fyber.Fyber;
import com.fyber.config.AdvertiserConfig;
import com.fyber.exceptions.IdException;
import com.fyber.report.AppReporter;
import com.fyber.utils.Request;

/**
 * Reports an app install to the "installs" endpoint using the advertiser config.
 */
public final class InstallReporter extends AppReporter {

	static final String TAG = "InstallReporter";

	/**
	 * Creates an InstallReporter for the given app id.
	 * 
	 * @param appId
	 *            Cannot be Null nor Empty
	 * @throws IdException
	 *             if an advertiser app id was provided
	 */
	public static InstallReporter create(String appId) throws IdException {
		// Advertiser app ids are rejected here, before the null or empty check in the AppReporter
		// constructor.
		if (AdvertiserConfig.isAdvertiserAppId(appId))
			throw new IdException("Advertiser AppID cannot be used to report an appstart");
		return new InstallReporter(appId);
	}

	/**
	 * @throws IllegalArgumentException
	 *             if appId is null or empty
	 */
	private InstallReporter(String appId) {
		super(appId);
	}

	@Override
	protected final ReportCallback createCallback() {
		return new InstallCallback(this);
	}

	@Override
	protected final Request prepareRequest(Request request) {
		// Marks the already built request as an install report, which is the only change to the
		// request.
		request.setInstallReport(true);
		return request;
	}

	@Override
	protected final AdvertiserConfig getSettings() {
		return Fyber.getConfig().getAdvertiserConfig();
	}

	@Override
	protected final String getEndpoint() {
		return "installs";
	}

	@Override
	protected final String getTag() {
		return TAG;
	}
}
