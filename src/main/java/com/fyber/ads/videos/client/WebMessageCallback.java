/*
 * Handler callback that drives the client's web view: the value 123 loads the URL in msg.obj, and
 * 522 hands over to forfeit handling.
 */
package com.fyber.ads.videos.client;

import android.os.Handler;
import android.os.Message;

import com.fyber.utils.FyberLogger;

final class WebMessageCallback implements Handler.Callback {
	final RewardedVideoClient client;

	WebMessageCallback(RewardedVideoClient owner) {
		client = owner;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		final String url;
		switch (msg.what) {
		case 123:
			if (client.webView != null) {
				url = msg.obj.toString();

				// URLs starting with http get the request's headers while the client is not
				// cleared; others, such as about:blank, load without them.
				boolean useAcceptRequestHeaders = url.startsWith("http") && !client.isCleared();
				if (useAcceptRequestHeaders)
					client.webView.loadUrl(url, client.requestData.getRequest().getHeaders());
				else
					client.webView.loadUrl(url);

				// Loading about:blank ends the ad: state, pending validations and the timeout are
				// reset, and closing finishes here unless VcsRequestTask will do it after the VCS
				// request.
				if (url.equals("about:blank")) {
					client.resetState();
					client.clearPendingValidations();
					client.cancelTimeout();
					if (!client.closeAfterVcs) {
						client.finishClosing();
					}
				}
			}
			break;
		case 522:
			client.handleForfeit();
			break;
		default:
			FyberLogger.error("RewardedVideoClient", "Unknown message what field");
			break;
		}
		return true;
	}
}
