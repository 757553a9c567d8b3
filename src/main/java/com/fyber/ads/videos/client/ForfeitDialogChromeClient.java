/*
 * Turns JavaScript confirm calls from the ad page into a native forfeit dialog. The client's
 * showingDialog flag allows one dialog at a time; the OK, Cancel and cancel handlers each clear
 * it, and only OK sends CLOSE_ABORTED.
 */
package com.fyber.ads.videos.client;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fyber.Fyber;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.UIStrings;

final class ForfeitDialogChromeClient extends WebChromeClient {
	final RewardedVideoClient client;

	ForfeitDialogChromeClient(RewardedVideoClient owner) {
		client = owner;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		FyberLogger.debug("RewardedVideoClient", "js alert - " + message);
		FyberLogger.debug("RewardedVideoClient", "js alert - " + message);
		if (!client.showingDialog) {
			client.showingDialog = true;
			// Uses the activity when there is one, otherwise the client's context.
			AlertDialog.Builder builder = new AlertDialog.Builder(null == client.activity ? client.context : client.activity);
			builder.setTitle(UIStrings.get(Fyber.Settings.UIStringIdentifier.RV_FORFEIT_DIALOG_TITLE)).setMessage(message).setPositiveButton("OK", new ForfeitAbortListener(this)).setNegativeButton("Cancel", new ForfeitDismissListener(this)).setOnCancelListener(new ForfeitCancelListener(this));
			builder.show();
		}
		// The page's confirm is cancelled at once, so it sees false; the user's choice reaches the
		// page only as the CLOSE_ABORTED event.
		result.cancel();
		return true;
	}
}
