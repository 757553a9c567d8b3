package com.fyber.ads.interstitials;

/**
 * An interstitial ad's event (the event type of InterstitialAdSpec).
 */
public class InterstitialEvent {
}
