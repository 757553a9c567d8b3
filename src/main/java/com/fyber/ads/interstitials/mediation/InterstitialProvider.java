package com.fyber.ads.interstitials.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.interstitials.adapter.InterstitialMediationAdapter;
import com.fyber.mediation.fyber.FyberMediationAdapter;

/**
 * The library network's own interstitial adapter. The ads server serves no interstitials of its
 * own, so every load reports no result and there is nothing to show.
 */
public class InterstitialProvider extends InterstitialMediationAdapter<FyberMediationAdapter> {

	public InterstitialProvider(FyberMediationAdapter provider) {
		super(provider);
	}

	@Override
	protected void loadAd(Context context) {
		// Answers at once with no result, so a load never waits for an ad.
		notifyNoResult();
	}

	@Override
	protected boolean show(Activity activity) {
		// Nothing is ever loaded, so showing always fails.
		return false;
	}
}
