/*
 * OK button of the forfeit dialog: it sends CLOSE_ABORTED to the client and clears showingDialog
 * so the next confirm can open a dialog.
 */
package com.fyber.ads.videos.client;

import android.content.DialogInterface;

final class ForfeitAbortListener implements DialogInterface.OnClickListener {
	final ForfeitDialogChromeClient owner;

	ForfeitAbortListener(ForfeitDialogChromeClient owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.client.sendEvent("CLOSE_ABORTED");
		owner.client.showingDialog = false;
	}
}
