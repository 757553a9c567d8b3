/*
 * Stand-in for an ad network's SDK (com.unity3d.ads): no network. After initialize, a placement listed in
 * the network's inventory (placements.txt beside this class) is ready; showing it reports start
 * and a completed finish to the listener, showing another reports an error.
 */
package com.unity3d.ads;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static final Set<String> INVENTORY = new HashSet<>();
    private static IUnityAdsListener listener;

    static {
        try (InputStream in = UnityAds.class.getResourceAsStream("placements.txt")) {
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) INVENTORY.add(line.trim());
                }
            }
        } catch (IOException ignored) {
        }
    }

    public static String getVersion() {
        // A fixed text here, where the SDK returns its own version.
        return "stand-in";
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        for (String placementId : INVENTORY) adsListener.onUnityAdsReady(placementId);
    }

    public static boolean isReady(String placementId) {
        return listener != null && INVENTORY.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (listener == null) return;
        if (!isReady(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId);
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
