package com.fyber.ads.interstitials;

/**
 * An interstitial ad (the ad type of InterstitialAdSpec).
 */
public class InterstitialAd {
}
