package com.fyber;

import android.app.Activity;

import com.fyber.config.FyberConfig;
import com.fyber.exceptions.IdException;
import com.fyber.mediation.MediationCoordinator;
import com.fyber.report.install.InstallReporter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;

/**
 * The ads library's entry: with(appId, activity) sets up the app, withSecurityToken(token) and
 * withUserId(userId) add the security token and the user, and start() starts the library with them
 * and reports the install.
 */
public final class Fyber {

	public static final String SDK_VERSION = "8.2.0";
	public static final String VERSION = SDK_VERSION;

	private static final String TAG = "Fyber";

	/**
	 * Until with() runs this holds a null app id and context, and getConfig returns it as is.
	 */
	private static FyberConfig config = new FyberConfig(null, null);

	private final FyberConfig pending;
	private final Activity activity;

	private Fyber(FyberConfig pending, Activity activity) {
		this.pending = pending;
		this.activity = activity;
	}

	/**
	 * @throws IllegalArgumentException
	 *             if appId is null or empty, or activity is null
	 */
	public static Fyber with(String appId, Activity activity) {
		if (StringUtils.isNullOrEmpty(appId))
			throw new IllegalArgumentException("App id cannot be null nor empty.");
		if (activity == null)
			throw new IllegalArgumentException("Activity cannot be null.");
		// Each with() replaces the static config, so getConfig answers the latest one even if it
		// has not been started.
		config = new FyberConfig(appId, activity.getApplicationContext());
		return new Fyber(config, activity);
	}

	public final Fyber withSecurityToken(String securityToken) {
		pending.setSecurityToken(securityToken);
		return this;
	}

	public final Fyber withUserId(String userId) {
		pending.setUserId(userId);
		return this;
	}

	/**
	 * Starts the library once; requests made before this answer with an error.
	 */
	public final FyberConfig start() {
		// Runs once per config. A second start() returns the same config without restarting the
		// adapters or reporting the install again.
		if (!pending.isStarted()) {
			// The config is marked started before the adapters start and the install is reported.
			pending.start();
			FyberLogger.info(TAG, "Started for app " + pending.getAppId());
			MediationCoordinator.INSTANCE.start(activity);
			try {
				InstallReporter.create(pending.getAppId()).report(pending.getContext());
			} catch (IdException e) {
				FyberLogger.warn(TAG, e.getMessage());
			}
		}
		return pending;
	}

	public static FyberConfig getConfig() {
		return config;
	}

	public static final class Settings {

		/** The texts the library shows; UIStrings holds them. */
		public enum UIStringIdentifier {
			RV_ERROR_DIALOG_MESSAGE_DEFAULT, RV_FORFEIT_DIALOG_TITLE, RV_REDIRECT_DIALOG_MESSAGE_DEFAULT, RV_REDIRECT_DIALOG_MESSAGE_MARKET
		}
	}
}
