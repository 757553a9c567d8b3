package com.fyber.currency.cache;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.network.VirtualCurrencyRequester.VirtualCurrencyResponse;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one entry per user ID, or per session ID when the user ID is null or empty. It gates
 * queries to at most one every 15 seconds per key.
 */
public final class VirtualCurrencyCache {

	public static final VirtualCurrencyErrorResponse unknownError = new VirtualCurrencyErrorResponse(VirtualCurrencyErrorResponse.ErrorType.ERROR_OTHER, "", "Unknown error");

	private Map<String, CacheEntry> mCache = new HashMap<String, CacheEntry>();

	private final class CacheEntry {
		private VirtualCurrencyResponse response;
		private Calendar validUntil;
	}

	/**
	 * A null or empty user ID falls back to the session ID, so a user and a session with the same
	 * string share one entry.
	 */
	private static String pickKey(String userID, String sessionId) {
		if (StringUtils.isNotNullNorEmpty(userID)) {
			return userID;
		} else {
			return sessionId;
		}
	}

	/**
	 * @return The cached response if the VCS was queried less than 15 seconds ago ({@link #unknownError} if none
	 *         was stored yet), or null if a new query should be made.
	 */
	public final VirtualCurrencyResponse getCachedResponse(String userID, String sessionId) {
		Calendar now = Calendar.getInstance();
		CacheEntry entry = mCache.get(pickKey(userID, sessionId));
		if (entry == null) {
			entry = new CacheEntry();
			// A new entry expires at the current instant, so before() is false and this first call
			// takes the refresh branch and returns null.
			entry.validUntil = now;
			mCache.put(pickKey(userID, sessionId), entry);
		}
		// Inside the window the caller gets the cached response and must not query. Otherwise the
		// window moves 15 seconds ahead and null tells the caller to query.
		if (now.before(entry.validUntil)) {
			// queried in the past 15 seconds:
			// return cached result
			entry = mCache.get(pickKey(userID, sessionId));
			if (entry == null) {
				entry = new CacheEntry();
				entry.validUntil = Calendar.getInstance();
				mCache.put(pickKey(userID, sessionId), entry);
			}
			// A query was started but putResponse has not run yet, so the caller gets
			// unknownError, not null. That stops a second query inside the window.
			if (entry.response == null) {
				// no response stored yet
				return unknownError;
			}
			FyberLogger.debug("VCSCache", "The VCS was queried less than 15s ago.Replying with cached response");
			return entry.response;
		} else {
			// change the validity to 15 seconds from now
			now.add(Calendar.SECOND, 15);
			entry = mCache.get(pickKey(userID, sessionId));
			if (entry == null) {
				entry = new CacheEntry();
				mCache.put(pickKey(userID, sessionId), entry);
			}
			entry.validUntil = now;
		}
		return null;
	}

	/**
	 * Stores the response for the given user or session.
	 * 
	 * @param response
	 *            - The response to cache
	 */
	public final void putResponse(VirtualCurrencyResponse response, String userID, String sessionId) {
		// Only the response is stored. validUntil stays as getCachedResponse set it, so an entry
		// created here has a null validUntil until getCachedResponse runs for that key.
		CacheEntry entry = mCache.get(pickKey(userID, sessionId));
		if (entry == null) {
			entry = new CacheEntry();
			mCache.put(pickKey(userID, sessionId), entry);
		}
		entry.response = response;
	}
}
