package com.fyber.ads.banners.adapter;

import com.fyber.ads.banners.mediation.BannerProvider;
import com.fyber.mediation.MediationAdapter;

/**
 * Base of banner adapters; no adapter here provides banners.
 */
public abstract class BannerMediationAdapter<V extends MediationAdapter> implements BannerProvider<V> {
}
