package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.internal.AdEventListener;
import com.fyber.mediation.MediationAdapter;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Base of rewarded video adapters. A check loads an ad on the main thread and its future is
 * completed by setValidationResult; playing reports started, rewarded, closed or failed to the
 * listener given to playVideo.
 */
public abstract class VideoMediationAdapter<V extends MediationAdapter> implements VideoProvider<V> {

	protected V provider;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only the latest check is pending. A replaced check's future is never completed by
	 * setValidationResult.
	 */
	private Validation validation;
	private AdEventListener<? super TPNVideoEvent> listener;

	public VideoMediationAdapter(V provider) {
		this.provider = provider;
	}

	@Override
	public Future<Boolean> checkVideoAvailability(final Context context) {
		Validation validation = new Validation();
		// The same lock as setValidationResult, so the swap and the take-and-clear never
		// interleave.
		synchronized (this) {
			this.validation = validation;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				loadAd(context);
			}
		});
		// Off the main thread this returns before loadAd has run.
		return validation;
	}

	@Override
	public void playVideo(final Activity activity, AdEventListener<? super TPNVideoEvent> listener) {
		this.listener = listener;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				show(activity);
			}
		});
	}

	/**
	 * Answers the pending check: available only on Success.
	 */
	public void setValidationResult(TPNVideoValidationResult result) {
		Validation validation;
		synchronized (this) {
			validation = this.validation;
			// Cleared so only the first result answers the check; later ones are dropped.
			this.validation = null;
		}
		if (validation != null) {
			validation.complete(result == TPNVideoValidationResult.Success);
		}
	}

	protected void notifyStarted() {
		notifyEvent(TPNVideoEvent.Started);
	}

	protected void notifyRewarded() {
		notifyEvent(TPNVideoEvent.Rewarded);
	}

	protected void notifyClosed() {
		notifyEvent(TPNVideoEvent.Closed);
		// The listener is dropped, so events after Closed or Failed go nowhere until the next
		// playVideo.
		listener = null;
	}

	protected void notifyFailed() {
		notifyEvent(TPNVideoEvent.Failed);
		listener = null;
	}

	private void notifyEvent(TPNVideoEvent event) {
		AdEventListener<? super TPNVideoEvent> listener = this.listener;
		if (listener != null) {
			listener.onEvent(event);
		}
	}

	private void runOnMainThread(Runnable task) {
		// Runs inline on the main thread, so the caller sees it done on return.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}

	/**
	 * Requests an ad from the network; the answer comes through setValidationResult.
	 */
	protected abstract void loadAd(Context context);

	/**
	 * Shows the loaded ad, or reports failed when there is none.
	 */
	public abstract void show(Activity activity);

	private static final class Validation extends FutureTask<Boolean> {

		/**
		 * Nothing here runs the task, so its value comes only from complete. The callable just
		 * satisfies FutureTask's constructor.
		 */
		Validation() {
			super(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Boolean.FALSE;
				}
			});
		}

		/**
		 * A second complete on a finished future has no effect.
		 */
		void complete(boolean available) {
			set(available);
		}
	}
}
