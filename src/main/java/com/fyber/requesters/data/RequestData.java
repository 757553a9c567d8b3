package com.fyber.requesters.data;

import com.fyber.utils.Request;

/**
 * One ad request: the page's request and the placement it was asked for (null when none).
 */
public final class RequestData {

	private final Request request;
	private final String placementId;

	public RequestData(Request request, String placementId) {
		this.request = request;
		// Null when the request names no placement, as in rewarded-video requests.
		this.placementId = placementId;
	}

	public final Request getRequest() {
		return request;
	}

	public final String getPlacementId() {
		return placementId;
	}
}
