package com.fyber.mediation.adcolony.rewarded;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.i;
import com.adcolony.sdk.j;
import com.adcolony.sdk.o;
import com.adcolony.sdk.p;
import com.adcolony.sdk.s;
import com.adcolony.sdk.t;
import com.adcolony.sdk.u;
import com.fyber.ads.videos.mediation.TPNVideoValidationResult;
import com.fyber.ads.videos.mediation.VideoMediationAdapter;
import com.fyber.mediation.adcolony.AdColonyAdapter;
import com.fyber.utils.FyberLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Mediation adapter for rewarded videos ads served by AdColony
 */
public class AdColonyRewardedVideoAdapter extends VideoMediationAdapter<AdColonyAdapter> {
    private static String TAG = AdColonyRewardedVideoAdapter.class.getSimpleName();
    private List<String> playedZoneIds;
    private List<String> zoneIds;
    private Boolean showPopup;
    private p listener;
    private o ad;

    public AdColonyRewardedVideoAdapter(AdColonyAdapter parent, List<String> zoneIds, boolean showPopup) {
        super(parent);
        this.zoneIds = zoneIds;
        playedZoneIds = new ArrayList<>();
        this.showPopup = showPopup;
    }

    private p getListener() {
        if (listener == null) {
            listener = new AdColonyVideoListener();
        }
        return listener;
    }

    @Override
    public void loadAd(Context context) {
        // A new reward listener instance is passed on every load.
        i.a(new AdColonyRewardListener());
        requestNextZone();
    }

    private void requestNextZone() {
        // When every zone has been added to playedZoneIds, the list is cleared so the rotation
        // restarts from the first zone.
        if (playedZoneIds.size() == zoneIds.size()) {
            playedZoneIds.clear();
        }
        // Requests only the first zone not yet in playedZoneIds. With an empty zoneIds list,
        // nothing is requested.
        for (String zoneId : zoneIds) {
            if (playedZoneIds.contains(zoneId)) continue;

            requestZone(zoneId);
            return;
        }

    }

    private void requestZone(String zoneId) {
        FyberLogger.debug(TAG, "Got zone id for rewarded video: " + zoneId);
        j options = new j();
        // The same flag is passed to both option setters. It is never null, because the
        // constructor takes a primitive boolean.
        options.a(showPopup);
        options.b(showPopup);

        i.a(zoneId, getListener(), options);
    }

    @Override
    public void show(Activity activity) {
        String message = null;
        // Show is refused when no ad is stored or when ad.i() returns true (logged as expired).
        // The reason is logged and notifyFailed is called instead.
        if (ad == null) {
            message = "Ad is null, you have to request it first";
        } else if (ad.i()) {
            message = "Ad has expired. You have to request for an ad again";
        }
        if (message != null) {
            FyberLogger.warn(TAG, message);
            notifyFailed();
            return;
        }
        ad.j();
    }

    class AdColonyVideoListener extends p {

        @Override
        public void h(o ad) {
            setValidationResult(TPNVideoValidationResult.Success);
            AdColonyRewardedVideoAdapter.this.ad = ad;
        }

        @Override
        public void d(o ad) {
            FyberLogger.debug(TAG, "VIDEO CLOSED");
            notifyClosed();
            AdColonyRewardedVideoAdapter.this.ad = null;
        }

        @Override
        public void g(o ad) {
            FyberLogger.debug(TAG, "VIDEO STARTED");
            notifyStarted();
        }

        @Override
        public void a(u zone) {
            setValidationResult(TPNVideoValidationResult.NoVideoAvailable);
            AdColonyRewardedVideoAdapter.this.ad = null;
            // Records the zone so the next requestNextZone call skips it.
            playedZoneIds.add(zone.c());
        }

        @Override
        public void a(o ad, String value, int type) {
        }

        @Override
        public void c(o ad) {
        }

        @Override
        public void e(o ad) {
        }

        @Override
        public void f(o ad) {
        }
    }

    class AdColonyRewardListener implements t {
        @Override
        public void a(s reward) {
            // notifyRewarded is called only when reward.b() is true, but the callback is logged
            // either way.
            if (reward.b()) {
                notifyRewarded();
            }
            FyberLogger.debug(TAG, "Reward callback from AdColony:\nsuccess: " +
                    reward.b() + " amount: " + reward.a());
        }
    }
}
