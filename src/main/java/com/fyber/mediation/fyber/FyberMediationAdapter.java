/*
 * Mediation adapter for the Fyber network. It creates one InterstitialProvider bound to itself and
 * returns it on every call, returns null for banners and videos, and reports the Fyber SDK
 * version.
 */
package com.fyber.mediation.fyber;

import com.fyber.Fyber;
import com.fyber.ads.banners.mediation.BannerProvider;
import com.fyber.ads.interstitials.mediation.InterstitialProvider;
import com.fyber.ads.interstitials.adapter.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.VideoProvider;
import com.fyber.mediation.MediationAdapter;

/**
 * The mediation adapter for the Fyber network; it only provides interstitials.
 */
public final class FyberMediationAdapter extends MediationAdapter {

	/**
	 * Created with the adapter itself as its owner, once per adapter instance.
	 */
	private InterstitialProvider interstitialProvider = new InterstitialProvider(this);

	@Override
	public final InterstitialMediationAdapter getInterstitialProvider() {
		return interstitialProvider;
	}

	@Override
	public final BannerProvider<FyberMediationAdapter> getBannerProvider() {
		return null;
	}

	@Override
	public final VideoProvider<FyberMediationAdapter> getVideoProvider() {
		return null;
	}

	@Override
	public final String getNetworkName() {
		return "Fyber";
	}

	@Override
	public final String getSdkVersion() {
		// Reported from the Fyber SDK constant, unlike adapters that hard-code their own version
		// string.
		return Fyber.SDK_VERSION;
	}
}
