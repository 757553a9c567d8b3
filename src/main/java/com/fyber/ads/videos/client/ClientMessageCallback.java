/*
 * Handler callback for the rewarded video client's own messages. The value 1 shows the default
 * error dialog, and the value 2 means the request timed out. Any other value is only logged, and
 * each message counts as handled.
 */
package com.fyber.ads.videos.client;

import android.os.Handler;
import android.os.Message;

import com.fyber.Fyber;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.UIStrings;

final class ClientMessageCallback implements Handler.Callback {
	final RewardedVideoClient client;

	ClientMessageCallback(RewardedVideoClient owner) {
		client = owner;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			client.showErrorDialog(UIStrings.get(Fyber.Settings.UIStringIdentifier.RV_ERROR_DIALOG_MESSAGE_DEFAULT));
			break;
		case 2:
			FyberLogger.debug("RewardedVideoClient", "Timeout reached, canceling request...");
			client.abortRequest();
			// The request is aborted first and then finished with 0 and no data.
			client.finishRequest(0, null);
			break;
		default:
			FyberLogger.error("RewardedVideoClient", "Unknown message what field");
			break;
		}
		return true;
	}
}
