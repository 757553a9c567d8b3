/*
 * Asks the user before leaving a rewarded video ad after a clickthrough. A Yes/No dialog is shown
 * in which Yes opens the URI and No dismisses the dialog and redraws the progress view or ad view.
 * Only the message changes between store links and other links.
 */
package com.fyber.ads.videos.client;

import android.content.DialogInterface.OnClickListener;
import android.net.Uri;

import com.fyber.Fyber;
import com.fyber.ui.view.AdView;
import com.fyber.ui.widget.ProgressView;
import com.fyber.utils.BrowserClickthroughListener;
import com.fyber.utils.StringUtils;

public final class RewardedVideoClickthroughListener extends BrowserClickthroughListener {

	@Override
	protected final void onClickthrough(AdView adView, ProgressView progressBar, Uri uri) {
		OnClickListener positiveButtonListener = new OpenUriClickListener(this, uri, adView);
		OnClickListener negativeButtonListener = new ClickthroughDialogListener(this, progressBar, adView);

		String path = uri.toString();
		boolean isGooglePlay = StringUtils.isNotEmpty(path) && path.startsWith("market://");

		if (isGooglePlay) {
			this.showDialog(adView.getContext(), Fyber.Settings.UIStringIdentifier.RV_REDIRECT_DIALOG_MESSAGE_MARKET, "Yes", positiveButtonListener, "No", negativeButtonListener);
		} else {
			this.showDialog(adView.getContext(), Fyber.Settings.UIStringIdentifier.RV_REDIRECT_DIALOG_MESSAGE_DEFAULT, "Yes", positiveButtonListener, "No", negativeButtonListener);
		}
	}

	@Override
	protected final String getTag() {
		return "RewardedVideoClickthroughBrowserListener";
	}
}
