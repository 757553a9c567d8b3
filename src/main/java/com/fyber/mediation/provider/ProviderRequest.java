package com.fyber.mediation.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad request to a mediated network: the network's name and the request's context data
 * (for example "tpn_placement_id").
 */
public class ProviderRequest {

	private final String providerName;
	private final Map<String, Object> contextData;

	public ProviderRequest(String providerName, Map<String, Object> contextData) {
		this.providerName = providerName;
		// A null map becomes an empty, writable map, so getContextData never returns null.
		this.contextData = contextData != null ? contextData : new HashMap<String, Object>();
	}

	public String getProviderName() {
		return providerName;
	}

	/**
	 * Returns the stored map itself, so changes to it are seen by every holder.
	 */
	public Map<String, Object> getContextData() {
		return contextData;
	}
}
