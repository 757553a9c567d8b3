/*
 * Collects query parameters for one endpoint in a sorted map. buildUrl appends them to the base
 * address and, when a token is set, adds a signature computed over the same sorted pairs.
 */
package com.fyber.utils;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds an address on the ads server (the "ads.url" setting). With a security token the query
 * gets a signature: the SHA-1 of the sorted parameters and the token.
 */
public final class UrlBuilder {

	/**
	 * Used when the "ads.url" system property is unset.
	 */
	private static final String DEFAULT_URL = "https://ads.invalid";

	private final String endpoint;
	private final Map<String, String> params = new TreeMap<String, String>();
	private String securityToken;

	private UrlBuilder(String endpoint) {
		this.endpoint = endpoint;
	}

	public static UrlBuilder forEndpoint(String endpoint) {
		return new UrlBuilder(endpoint);
	}

	public final UrlBuilder addKeyValue(String key, String value) {
		// A null or empty key, or a null value, is dropped silently; a repeated key replaces the
		// earlier value.
		if (StringUtils.isNotNullNorEmpty(key) && value != null)
			params.put(key, value);
		return this;
	}

	public final UrlBuilder addParameters(Map<String, String> parameters) {
		if (parameters != null)
			for (Map.Entry<String, String> entry : parameters.entrySet())
				addKeyValue(entry.getKey(), entry.getValue());
		return this;
	}

	public final UrlBuilder setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
		return this;
	}

	public final String buildUrl() {
		Uri.Builder builder = Uri.parse(System.getProperty("ads.url", DEFAULT_URL)).buildUpon().appendEncodedPath(endpoint);
		StringBuilder signed = new StringBuilder();
		// The TreeMap sorts keys, so the order of adding doesn't matter: appid=7 and uid=u1 give
		// the signed text "appid=7&uid=u1&" followed by the token. The query gets URL-encoded
		// values while the signed text uses the raw ones.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
			signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		if (StringUtils.isNotNullNorEmpty(securityToken))
			builder.appendQueryParameter("signature", sha1(signed.append(securityToken).toString()));
		return builder.build().toString();
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, so the 20-byte SHA-1 yields 40
			// characters.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
