/*
 * Negative button handler of the clickthrough dialog: it dismisses the dialog, then redraws the
 * progress view when one was given, otherwise refreshes the ad view.
 */
package com.fyber.ads.videos.client;

import android.content.DialogInterface;

import com.fyber.ui.view.AdView;
import com.fyber.ui.widget.ProgressView;

final class ClickthroughDialogListener implements DialogInterface.OnClickListener {
	final ProgressView progressView;
	final AdView adView;
	final RewardedVideoClickthroughListener owner;

	ClickthroughDialogListener(RewardedVideoClickthroughListener owner, ProgressView progressView, AdView adView) {
		this.owner = owner;
		this.progressView = progressView;
		this.adView = adView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// With a null progressView the ad view is used instead, so adView must not be null then.
		if (null != this.progressView)
			this.progressView.invalidate();
		else
			adView.refresh();
	}
}
