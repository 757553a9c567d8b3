/*
 * Holds the app id and context fixed at construction; Fyber's builder sets the user id and
 * security token afterwards, and getAdvertiserConfig reads them together.
 */
package com.fyber.config;

import android.content.Context;

/**
 * What the library was started with: the app, the user, the security token and the application
 * context.
 */
public final class FyberConfig {

	private final String appId;
	private final Context context;
	private String userId;
	private String securityToken;
	/**
	 * Volatile, so a start made on one thread is visible to isStarted on another.
	 */
	private volatile boolean started;

	public FyberConfig(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public final String getAppId() {
		return appId;
	}

	public final Context getContext() {
		return context;
	}

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public final boolean isStarted() {
		return started;
	}

	public final void start() {
		started = true;
	}

	public final AdvertiserConfig getAdvertiserConfig() {
		// Builds a new object on each call, so a later setUserId or setSecurityToken doesn't
		// change one handed out earlier.
		return new AdvertiserConfig(userId, securityToken);
	}
}
