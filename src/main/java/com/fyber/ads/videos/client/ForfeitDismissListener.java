/*
 * Cancel button of the forfeit dialog: it only clears showingDialog and sends no event, unlike the
 * OK button.
 */
package com.fyber.ads.videos.client;

import android.content.DialogInterface;

final class ForfeitDismissListener implements DialogInterface.OnClickListener {
	final ForfeitDialogChromeClient owner;

	ForfeitDismissListener(ForfeitDialogChromeClient owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.client.showingDialog = false;
	}
}
