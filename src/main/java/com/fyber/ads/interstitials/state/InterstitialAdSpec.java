/*
 * Declares the interstitial ad spec type, which combines the shared ad spec base with the
 * interstitial event listener and interstitial callback interfaces; its constructor passes null
 * for all three base arguments.
 */
package com.fyber.ads.interstitials.state;

import com.fyber.ads.AdFormat;
import com.fyber.ads.internal.AdEventListener;
import com.fyber.ads.internal.AdSpec;
import com.fyber.ads.interstitials.InterstitialAd;
import com.fyber.ads.interstitials.InterstitialEvent;

public final class InterstitialAdSpec extends AdSpec<InterstitialAdSpec, InterstitialAd> implements AdEventListener<InterstitialEvent>, InterstitialAdCallback {

    @Override
    public final void onEvent(InterstitialEvent event) {
        throw null;
    }

    @Override
    protected AdFormat getAdFormat() {
        throw new AbstractMethodError();
    }

    protected InterstitialAdSpec(){
        super(null,null,null);
    }
}
