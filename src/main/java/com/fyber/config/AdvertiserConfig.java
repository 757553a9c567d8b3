package com.fyber.config;

import com.fyber.utils.StringUtils;

/**
 * The user and security token that reports are sent with. A publisher's app id is a number; any
 * other id is an advertiser's key.
 */
public final class AdvertiserConfig {

	private final String userId;
	private final String securityToken;

	public AdvertiserConfig(String userId, String securityToken) {
		this.userId = userId;
		this.securityToken = securityToken;
	}

	public static boolean isAdvertiserAppId(String appId) {
		// For example, "12345" is a publisher id, so false; "abc12" gives true; null or empty
		// gives false.
		return StringUtils.isNotNullNorEmpty(appId) && !appId.matches("[0-9]+");
	}

	public final String getUserId() {
		return userId;
	}

	public final String getSecurityToken() {
		return securityToken;
	}
}
