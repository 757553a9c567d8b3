package com.fyber.mediation;

import com.fyber.mediation.provider.ProviderRequest;

/**
 * Hears the outcome of a provider request.
 */
public interface ProviderRequestListener<R, E extends Exception> {

	/**
	 * Only a success carries the request it answers.
	 */
	void onSuccess(R result, ProviderRequest request);

	void onFailure(E error);

	void onNoResult();
}
