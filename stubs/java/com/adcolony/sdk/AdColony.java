/*
 * Stand-in for an ad network's SDK (com.adcolony.sdk), its entry point: no network. configure()
 * keeps the app id and zones; a configured zone listed in the network's inventory (zones.properties beside this
 * class: zone id = reward amount, 0 for none) gets an ad, others don't. Ad requests and the reward listener: a
 * request answers on the main thread, filled (onRequestFilled) with an ad, or not filled (onRequestNotFilled)
 * with the zone.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class AdColony {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Properties INVENTORY = new Properties();
    private static final Set<String> zones = new HashSet<>();
    private static String appId;
    static AdColonyRewardListener rewardListener;

    static {
        try (InputStream in = AdColony.class.getResourceAsStream("zones.properties")) {
            if (in != null) INVENTORY.load(in);
        } catch (IOException ignored) {
        }
    }

    public static synchronized boolean configure(Activity activity, AdColonyAppOptions appOptions, String id, String... zoneIds) {
        if (activity == null || id == null || id.isEmpty() || zoneIds == null || zoneIds.length == 0) return false;
        appId = id;
        zones.clear();
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return requestInterstitial(zoneId, listener, null);
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (!isConfigured()) return false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Integer reward = fill(zoneId);
                if (reward != null) listener.onRequestFilled(new AdColonyInterstitial(listener, reward));
                else listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    static synchronized boolean isConfigured() {
        return appId != null;
    }

    /** The reward amount of a filled zone, or null when the zone gets no ad. */
    static synchronized Integer fill(String zoneId) {
        String reward = INVENTORY.getProperty(zoneId);
        return zones.contains(zoneId) && reward != null ? Integer.valueOf(reward.trim()) : null;
    }
}
