/*
 * Positive button of the clickthrough dialog: it opens the clicked URI with an ACTION_VIEW intent
 * started from the ad view's context, so the system picks the app that handles it.
 */
package com.fyber.ads.videos.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fyber.ui.view.AdView;

final class OpenUriClickListener implements DialogInterface.OnClickListener {
	final Uri uri;
	final AdView adView;
	final RewardedVideoClickthroughListener owner;

	OpenUriClickListener(RewardedVideoClickthroughListener owner, Uri uri, AdView adView) {
		this.owner = owner;
		this.uri = uri;
		this.adView = adView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		adView.getContext().startActivity(intent);
	}
}
