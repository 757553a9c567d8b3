/*
 * Stand-in for an ad network's SDK (com.adcolony.sdk): ad requests and the reward listener. A request
 * answers on the main thread: filled (p.h) with an ad, or not filled (p.a) with the zone.
 */
package com.adcolony.sdk;

public class i {

    static t rewardListener;

    public static boolean a(t listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean a(String zoneId, p listener) {
        return a(zoneId, listener, null);
    }

    public static boolean a(final String zoneId, final p listener, j options) {
        if (!AdColony.isConfigured()) return false;
        AdColony.MAIN.post(new Runnable() {
            @Override
            public void run() {
                Integer reward = AdColony.fill(zoneId);
                if (reward != null) listener.h(new o(listener, reward));
                else listener.a(new u(zoneId));
            }
        });
        return true;
    }
}
