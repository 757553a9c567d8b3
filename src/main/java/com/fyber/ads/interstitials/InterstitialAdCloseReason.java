package com.fyber.ads.interstitials;

/**
 * Why an interstitial closed; the adapters close with a null reason.
 */
public enum InterstitialAdCloseReason {
}
