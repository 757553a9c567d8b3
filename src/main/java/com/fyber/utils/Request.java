package com.fyber.utils;

import com.fyber.config.AdvertiserConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the ads server: its address, built once with the user, the device details and the
 * signature, and the headers it is sent with.
 */
public final class Request {

	private final UrlBuilder urlBuilder;
	private final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Null until build() is called.
	 */
	private String url;

	private Request(UrlBuilder urlBuilder) {
		this.urlBuilder = urlBuilder;
	}

	public static Request create(UrlBuilder urlBuilder, AdvertiserConfig config) {
		// The token is only kept here; the signature is computed in build().
		urlBuilder.addKeyValue("uid", config.getUserId()).setSecurityToken(config.getSecurityToken());
		return new Request(urlBuilder);
	}

	public final Request addParameters(Map<String, String> parameters) {
		urlBuilder.addParameters(parameters);
		return this;
	}

	public final Request build() {
		// Device details are added only if DeviceUtils.initialize ran before; otherwise the
		// address has none.
		url = urlBuilder.addParameters(DeviceUtils.getParams()).buildUrl();
		return this;
	}

	/** Install reports carry the "X-Install-Report" header. */
	public final Request setInstallReport(boolean installReport) {
		// false adds nothing and leaves an existing header in place.
		if (installReport)
			headers.put("X-Install-Report", "1");
		return this;
	}

	public final String getUrl() {
		return url;
	}

	public final Map<String, String> getHeaders() {
		// The live map: changes go into the next send.
		return headers;
	}
}
