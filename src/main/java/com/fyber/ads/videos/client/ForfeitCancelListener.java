/*
 * Runs when the forfeit dialog is cancelled, for example with the back key, and only clears
 * showingDialog, sending no event.
 */
package com.fyber.ads.videos.client;

import android.content.DialogInterface;

final class ForfeitCancelListener implements DialogInterface.OnCancelListener {
	final ForfeitDialogChromeClient owner;

	ForfeitCancelListener(ForfeitDialogChromeClient owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.client.showingDialog = false;
	}
}
