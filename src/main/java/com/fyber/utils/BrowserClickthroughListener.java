package com.fyber.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.net.Uri;

import com.fyber.Fyber.Settings.UIStringIdentifier;
import com.fyber.ui.view.AdView;
import com.fyber.ui.widget.ProgressView;

/**
 * Hears the links an ad's page opens to leave the ad, for the browser or the store.
 */
public abstract class BrowserClickthroughListener {

	protected abstract void onClickthrough(AdView adView, ProgressView progressBar, Uri uri);

	protected abstract String getTag();

	/**
	 * Asks with the text of the given identifier, answered by the two buttons.
	 */
	protected final void showDialog(Context context, UIStringIdentifier message, String positive, OnClickListener positiveListener,
			String negative, OnClickListener negativeListener) {
		// Logged only while logging is on.
		FyberLogger.debug(getTag(), "Asking before a clickthrough");
		new AlertDialog.Builder(context).setMessage(UIStrings.get(message)).setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).show();
	}
}
