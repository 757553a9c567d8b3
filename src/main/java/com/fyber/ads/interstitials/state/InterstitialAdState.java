/*
 * Process-wide holder of the current interstitial request status, kept in one private static
 * instance and reached only through static methods, plus the interstitial ad spec it stores.
 */
package com.fyber.ads.interstitials.state;

import com.fyber.ads.internal.AdRequestStatus;

import java.util.concurrent.atomic.AtomicReference;

public final class InterstitialAdState {

    private final static InterstitialAdState INSTANCE = new InterstitialAdState();
    private InterstitialAdSpec ad;
    /**
     * Starts at READY_TO_CHECK_OFFERS; the atomic reference makes each new status visible to other
     * threads.
     */
    private AtomicReference<AdRequestStatus> state = new AtomicReference<AdRequestStatus>(AdRequestStatus.READY_TO_CHECK_OFFERS);

    public static boolean setState(AdRequestStatus state)
    {
        // The previous status returned by getAndSet is discarded, and the method returns true for
        // any status.
        INSTANCE.state.getAndSet(state);
        return true;
    }

    public static InterstitialAdSpec getAd(){
        return INSTANCE.ad;
    }

    public static AdRequestStatus getState(){
        return INSTANCE.state.get();
    }
}
