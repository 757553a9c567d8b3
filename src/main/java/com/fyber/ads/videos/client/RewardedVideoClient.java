package com.fyber.ads.videos.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fyber.ads.AdFormat;
import com.fyber.ads.internal.AdEventListener;
import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.ads.videos.mediation.TPNVideoEvent;
import com.fyber.ads.videos.mediation.TPNVideoValidationResult;
import com.fyber.mediation.MediationCoordinator;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.VcsRequester;
import com.fyber.requesters.data.RequestData;
import com.fyber.ui.view.AdView;
import com.fyber.utils.FyberLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs rewarded videos through the ads server's page, loaded in a web view. The page's script calls
 * SynchJS.send(message) with "sdk://validate?tpn=..&id=..[&placement_id=..][&params=..]" to have a
 * network checked, "sdk://offers?n=.." to report its offers, "sdk://play?tpn=.." to play a
 * network's video and "sdk://event?status=.." for a video of its own that ended (a
 * RewardedVideoState.Result name). The client answers by calling the page's Sdk.validationResult(
 * {tpn, id, placement_id, result}) and, once the activity shows it, Sdk.start(). Works on the main
 * thread.
 */
public final class RewardedVideoClient {

	public static final RewardedVideoClient INSTANCE = new RewardedVideoClient();

	private static final String TAG = "RewardedVideoClient";
	/**
	 * Ten seconds, in milliseconds, for the page to report its offers.
	 */
	private static final long REQUEST_TIMEOUT = 10000;

	Context context;
	RewardedVideoActivity activity;
	WebView webView;
	final SynchJS jsBridge = new SynchJS();
	RequestData requestData;
	boolean showingDialog;
	/**
	 * Set on the main thread and cleared by finishClosing, possibly while the currency request
	 * thread runs.
	 */
	volatile boolean closeAfterVcs;

	private volatile RewardedVideoState state = RewardedVideoState.READY_TO_CHECK_OFFERS;
	private RequestCallback callback;
	private boolean rewarded;
	private final Handler clientHandler = new Handler(Looper.getMainLooper(), new ClientMessageCallback(this));
	private final Handler webHandler = new Handler(Looper.getMainLooper(), new WebMessageCallback(this));
	private final VideoValidator validator = new VideoValidator(this);
	private final WebChromeClient chromeClient = new ForfeitDialogChromeClient(this);
	private final RewardedVideoClickthroughListener clickthroughListener = new RewardedVideoClickthroughListener();

	private final AdView adView = new AdView() {
		@Override
		public Context getContext() {
			// Dialogs and clickthroughs use the showing activity, else the context of the request.
			return null == activity ? context : activity;
		}

		@Override
		public void refresh() {
			webView.invalidate();
		}
	};

	// Links the page opens itself leave the ad.
	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			clickthroughListener.onClickthrough(adView, null, Uri.parse(url));
			// Returning true stops the web view from following the link; the clickthrough listener
			// handles it.
			return true;
		}
	};

	private final AdEventListener<TPNVideoEvent> videoListener = new AdEventListener<TPNVideoEvent>() {
		@Override
		public void onEvent(TPNVideoEvent event) {
			// Rewarded only marks the reward. Closed then reports CLOSE_FINISHED if a reward came
			// first, else CLOSE_ABORTED.
			if (event == TPNVideoEvent.Rewarded)
				rewarded = true;
			else if (event == TPNVideoEvent.Closed)
				sendEvent(rewarded ? "CLOSE_FINISHED" : "CLOSE_ABORTED");
			else if (event == TPNVideoEvent.Failed)
				clientHandler.sendEmptyMessage(1);
		}
	};

	/** What the page's script reaches under the name SynchJS. */
	public final class SynchJS {
		@JavascriptInterface
		public void send(final String message) {
			// Script calls arrive off the main thread, so each message is handed to the
			// main-thread handler.
			webHandler.post(new Runnable() {
				@Override
				public void run() {
					onPageMessage(Uri.parse(message));
				}
			});
		}
	}

	private RewardedVideoClient() {
	}

	/**
	 * Loads the request's page in a new web view; the callback hears the page's offers, or
	 * REQUEST_TIMEOUT when the page does not answer in time.
	 */
	public void requestOffers(Context context, RequestData requestData, RequestCallback callback) {
		this.context = context;
		this.requestData = requestData;
		this.callback = callback;
		try {
			webView = new WebViewFactory(this).call();
		} catch (Exception e) {
			FyberLogger.error(TAG, "No web view: " + e.getMessage());
			finishRequest(0, RequestError.UNKNOWN_ERROR);
			return;
		}
		state = RewardedVideoState.REQUESTING_OFFERS;
		// Message 2 is the timeout. cancelTimeout removes it once the request is answered.
		clientHandler.sendEmptyMessageDelayed(2, REQUEST_TIMEOUT);
		// Message 123 loads the given URL in the web view; callPage and close use the same
		// message.
		webHandler.obtainMessage(123, requestData.getRequest().getUrl()).sendToTarget();
	}

	/**
	 * Shows the offers in the activity; false when there are none to show.
	 */
	public boolean showVideo(RewardedVideoActivity activity) {
		// Only held offers can be shown, so a second or unrequested show gets false.
		if (state != RewardedVideoState.READY_TO_SHOW_OFFERS)
			return false;
		this.activity = activity;
		state = RewardedVideoState.SHOWING_OFFERS;
		// Reset per show so an earlier video's reward does not count.
		rewarded = false;
		new ContentViewAttacher(this, activity).run();
		// The page is told to start only after the content view is attached.
		callPage("start()");
		return true;
	}

	public void onBackPressed() {
		webHandler.sendEmptyMessage(522);
	}

	private void onPageMessage(Uri uri) {
		String command = uri.getHost();
		FyberLogger.debug(TAG, "Page message: " + uri);
		if ("validate".equals(command))
			validator.validate(uri.getQueryParameter("tpn"), uri.getQueryParameter("id"), uri, uri.getQueryParameter("placement_id"));
		else if ("offers".equals(command))
			finishRequest(Integer.parseInt(uri.getQueryParameter("n")), null);
		else if ("play".equals(command) && null != activity && !MediationCoordinator.INSTANCE.playVideo(activity, uri.getQueryParameter("tpn"), videoListener))
			clientHandler.sendEmptyMessage(1);
		else if ("event".equals(command))
			sendEvent(uri.getQueryParameter("status"));
	}

	boolean isCleared() {
		return state == RewardedVideoState.READY_TO_CHECK_OFFERS;
	}

	/**
	 * Hands a network's validation result to the page (from a validation thread).
	 */
	void reportValidationResult(RewardedVideoAdSpec adSpec, String providerApiKey, String placementId, TPNVideoValidationResult result, String providerId) {
		try {
			// Built on the validation thread; the page is called on the main thread.
			final JSONObject json = new JSONObject().put("tpn", providerApiKey).put("id", providerId).put("placement_id", placementId).put("result", result.name());
			webHandler.post(new Runnable() {
				@Override
				public void run() {
					// Skipped once the client is cleared, so late results reach no page.
					if (!isCleared())
						callPage("validationResult(" + json + ")");
				}
			});
		} catch (JSONException e) {
			FyberLogger.error(TAG, e.getMessage());
		}
	}

	private void callPage(String call) {
		// For example, callPage("start()") loads "javascript:Sdk.start()".
		webHandler.obtainMessage(123, "javascript:Sdk." + call).sendToTarget();
	}

	void showErrorDialog(String message) {
		showingDialog = true;
		// Not cancelable, so only Dismiss ends the dialog.
		new AlertDialog.Builder(null == activity ? context : activity).setMessage(message).setCancelable(false)
				.setPositiveButton("Dismiss", new ErrorDismissListener(this)).show();
	}

	void abortRequest() {
		finishRequest(0, RequestError.REQUEST_TIMEOUT);
	}

	/**
	 * Answers the pending request once: available with offers, else not available or the error;
	 * without offers the session closes.
	 */
	void finishRequest(int offers, RequestError error) {
		// The callback is taken and cleared first, so only the first answer is delivered. A later
		// offers message or timeout is dropped.
		RequestCallback callback = this.callback;
		this.callback = null;
		if (null == callback)
			return;
		cancelTimeout();
		// A count of zero or less without an error answers not available.
		if (null == error && offers > 0) {
			state = RewardedVideoState.READY_TO_SHOW_OFFERS;
			// The caller starts this intent to show the offers.
			callback.onAdAvailable(new Intent(context, RewardedVideoActivity.class));
			return;
		}
		// The session closes before the callback hears the failure.
		close();
		if (null != error)
			callback.onRequestError(error);
		else
			callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
	}

	void notifyResult(RewardedVideoState.Result result) {
		if (null != activity)
			activity.setResult(result);
	}

	/**
	 * Ends the session: the page is dropped, then finishClosing follows.
	 */
	void close() {
		webHandler.obtainMessage(123, "about:blank").sendToTarget();
	}

	/**
	 * A shown video's end: the result goes to the activity and the session closes; a finished video
	 * first has the currency server asked, and the closing waits for it. ERROR shows the error dialog.
	 */
	void sendEvent(String event) {
		// status must be exactly a Result name; any other name, or none, throws.
		RewardedVideoState.Result result = RewardedVideoState.Result.valueOf(event);
		if (result == RewardedVideoState.Result.ERROR) {
			// Errors go to the client handler as message 1; no result is set and nothing closes
			// here.
			clientHandler.sendEmptyMessage(1);
			return;
		}
		// The result is set before closing so the finishing activity returns it.
		notifyResult(result);
		if (result == RewardedVideoState.Result.CLOSE_FINISHED) {
			// Set before the thread starts, so the currency task always sees it.
			closeAfterVcs = true;
			new Thread(new VcsRequestTask(this, new VcsRequester())).start();
		}
		close();
	}

	void resetState() {
		state = RewardedVideoState.READY_TO_CHECK_OFFERS;
	}

	void clearPendingValidations() {
		validator.clear();
	}

	void cancelTimeout() {
		clientHandler.removeMessages(2);
	}

	/**
	 * Finishes the activity, on the main thread.
	 */
	void finishClosing() {
		// Posted so the activity finishes on the main thread even when called from the currency
		// thread.
		clientHandler.post(new Runnable() {
			@Override
			public void run() {
				closeAfterVcs = false;
				if (null != activity)
					activity.finish();
				// The activity is forgotten so later messages and results no longer reach it.
				activity = null;
			}
		});
	}

	void handleForfeit() {
		// A forfeit counts only while a video is showing; otherwise it is ignored.
		if (state == RewardedVideoState.SHOWING_OFFERS)
			sendEvent("CLOSE_ABORTED");
	}

	WebChromeClient getChromeClient() {
		return chromeClient;
	}

	WebViewClient getWebViewClient() {
		return webViewClient;
	}
}
