/*
 * Button handler for the error dialog: it reports an ERROR result, closes the client, then clears
 * showingDialog so a later dialog can open.
 */
package com.fyber.ads.videos.client;

import android.content.DialogInterface;

final class ErrorDismissListener implements DialogInterface.OnClickListener {
	final RewardedVideoClient client;

	ErrorDismissListener(RewardedVideoClient client) {
		this.client = client;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		client.notifyResult(RewardedVideoState.Result.ERROR);
		client.close();
		client.showingDialog = false;
	}
}
