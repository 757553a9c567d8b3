/*
 * Runs on the main thread to configure the AdColony SDK with the adapter's options, app id and
 * combined zone ids. It then creates the interstitial and rewarded providers on the adapter from
 * the adapter's own zone lists.
 */
package com.fyber.mediation.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.fyber.mediation.adcolony.interstitial.AdColonyInterstitialAdapter;
import com.fyber.mediation.adcolony.rewarded.AdColonyRewardedVideoAdapter;

import java.util.List;

class AdColonyConfigureTask implements Runnable {

    final AdColonyAdapter adapter;
    final Activity activity;
    final String clientOptions;
    final String appId;
    final List<String> zoneIds;
    final boolean withConfirmationDialog;

    AdColonyConfigureTask(AdColonyAdapter adapter, Activity activity, String clientOptions, String appId, List<String> zoneIds, boolean withConfirmationDialog) {
        this.adapter = adapter;
        this.activity = activity;
        this.clientOptions = clientOptions;
        this.appId = appId;
        this.zoneIds = zoneIds;
        this.withConfirmationDialog = withConfirmationDialog;
    }

    @Override
    public void run() {
        // The options are built here, on the main thread, rather than in start().
        AdColony.configure(activity, adapter.buildAppOptions(clientOptions), appId, zoneIds.toArray(new String[zoneIds.size()]));
        // A provider is created only for a format that has zones, so the other getter keeps
        // returning null.
        if (!adapter.interstitialZoneIds.isEmpty()) {
            adapter.interstitialProvider = new AdColonyInterstitialAdapter(adapter, adapter.interstitialZoneIds);
        }
        if (!adapter.rewardedZoneIds.isEmpty()) {
            adapter.rewardedProvider = new AdColonyRewardedVideoAdapter(adapter, adapter.rewardedZoneIds, withConfirmationDialog);
        }
    }
}
