package com.fyber.ads.banners.mediation;

import com.fyber.mediation.MediationAdapter;

/**
 * A network's banner format; no adapter here provides banners.
 */
public interface BannerProvider<V extends MediationAdapter> {
}
