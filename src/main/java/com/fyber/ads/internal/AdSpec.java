package com.fyber.ads.internal;

import com.fyber.ads.AdFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * What an ad is asked for: the network, the offer's id, the placement, and the context data handed
 * to the network's adapter.
 */
public abstract class AdSpec<T extends AdSpec<T, A>, A> {

	protected final String providerName;
	protected final String id;
	protected final String placementId;
	/**
	 * The caller fills this map in place through getContextData, since the same map is handed out.
	 */
	private final Map<String, Object> contextData = new HashMap<String, Object>();

	protected AdSpec(String providerName, String id, String placementId) {
		this.providerName = providerName;
		this.id = id;
		this.placementId = placementId;
	}

	public String getProviderName() {
		return providerName;
	}

	public Map<String, Object> getContextData() {
		return contextData;
	}

	/**
	 * The request data is ignored. The cast only keeps chained calls typed as the concrete spec.
	 */
	@SuppressWarnings("unchecked")
	public T setRequestData(Object requestData) {
		return (T) this;
	}

	protected abstract AdFormat getAdFormat();
}
