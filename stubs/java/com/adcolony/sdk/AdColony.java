/*
 * Stand-in for an ad network's SDK (com.adcolony.sdk), its entry point: no network. configure()
 * keeps the app id and zones; a configured zone listed in the network's inventory (zones.properties beside this
 * class: zone id = reward amount, 0 for none) gets an ad, others don't.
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

    static synchronized boolean isConfigured() {
        return appId != null;
    }

    /** The reward amount of a filled zone, or null when the zone gets no ad. */
    static synchronized Integer fill(String zoneId) {
        String reward = INVENTORY.getProperty(zoneId);
        return zones.contains(zoneId) && reward != null ? Integer.valueOf(reward.trim()) : null;
    }
}
