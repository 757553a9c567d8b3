/*
 * Submits each validation the page asks for to a cached thread pool and keeps its future, so that
 * clear() can cancel with interruption every validation still running.
 */
package com.fyber.ads.videos.client;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the validations the page asks for off the main thread; clear() cancels the ones not done.
 */
final class VideoValidator {
	final RewardedVideoClient client;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<Future<?>> pending = new ArrayList<Future<?>>();

	VideoValidator(RewardedVideoClient client) {
		this.client = client;
	}

	final void validate(String providerApiKey, String providerId, Uri uri, String placementId) {
		// Both methods lock the list, so an add and a clear never interleave.
		synchronized (pending) {
			pending.add(executor.submit(new AdValidationTask(this, providerApiKey, providerId, uri, placementId)));
		}
	}

	final void clear() {
		synchronized (pending) {
			for (Future<?> validation : pending)
				validation.cancel(true);
			// Futures that already finished stay in the list until this clear; cancelling them has
			// no effect.
			pending.clear();
		}
	}
}
