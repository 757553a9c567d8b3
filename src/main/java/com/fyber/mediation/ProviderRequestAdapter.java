package com.fyber.mediation;

import android.content.Context;

import com.fyber.mediation.provider.ProviderRequest;

import java.util.Collections;
import java.util.Map;

/**
 * Runs a request against a mediated network and reports its outcome to the request listener.
 */
public abstract class ProviderRequestAdapter<R, E extends Exception> {

	protected ProviderRequest request;
	protected ProviderRequestListener<R, E> requestListener;

	/**
	 * Starts the request; its outcome goes to the given listener.
	 */
	public void request(Context context, ProviderRequest request, ProviderRequestListener<R, E> listener) {
		// The listener is stored before start runs, so an outcome that start reports at once still
		// reaches it.
		this.requestListener = listener;
		start(context, request);
	}

	/**
	 * The current request's context data, empty before any request.
	 */
	protected Map<String, Object> getContextData() {
		// Read once into a local, so the null check and the call see the same request.
		ProviderRequest request = this.request;
		return request != null ? request.getContextData() : Collections.<String, Object>emptyMap();
	}

	public abstract void start(Context context, ProviderRequest request);
}
