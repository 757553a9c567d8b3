/*
 * Ad spec for rewarded video requests; its format is always REWARDED_VIDEO, and the provider name,
 * id and placement id pass straight to the base spec.
 */
package com.fyber.ads.videos.client;

import com.fyber.ads.AdFormat;
import com.fyber.ads.internal.AdEventListener;
import com.fyber.ads.internal.AdSpec;

public final class RewardedVideoAdSpec extends AdSpec<RewardedVideoAdSpec, Object> implements AdEventListener<Object> {

    public RewardedVideoAdSpec(String providerName, String id, String placementId) {
        super(providerName, id, placementId);
    }

    @Override
    public final AdFormat getAdFormat() {
        return AdFormat.REWARDED_VIDEO;
    }
}
