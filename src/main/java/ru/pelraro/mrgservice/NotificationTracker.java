package ru.pelraro.mrgservice;

/**
 * Reports remote notifications received (pending) and clicked as metrics. While the service is
 * not started (a push can wake the app), the id is kept until the notification center starts.
 */
class NotificationTracker {

    private static final String PENDING_KEY = "MRGSPushNotifications.PENDING";
    private static final String CLICKED_KEY = "MRGSPushNotifications.CLICKED";

    private static final int METRIC_RECEIVED = -5;
    private static final int METRIC_CLICKED = -7;

    static void trackPending(long id) {
        track(PENDING_KEY, METRIC_RECEIVED, id);
    }

    static void trackClick(long id) {
        track(CLICKED_KEY, METRIC_CLICKED, id);
    }

    private static void track(String key, int metricId, long id) {
        // The app id is null until MRGService.service sets it. Until then the id is stored under
        // the key instead of sent as a metric.
        if (MRGService.instance().getAppId() != null) {
            MRGSMetrics.addMetric(metricId, 1, 0, (int) id);
        } else {
            MRGS.setUserDefaults(key, id);
        }
    }

    static boolean hasPendingNotification() {
        // Presence is checked against null, because getPendingNotification returns 0 when nothing
        // is stored.
        return MRGS.getUserDefaults(PENDING_KEY, null) != null;
    }

    static long getPendingNotification() {
        // Gives 0 when nothing is stored, so hasPendingNotification should be checked first.
        return MRGS.getUserDefaults(PENDING_KEY, 0L);
    }

    static void removePendingNotification() {
        MRGS.setUserDefaults(PENDING_KEY, null);
    }

    static boolean hasClickedNotification() {
        return MRGS.getUserDefaults(CLICKED_KEY, null) != null;
    }

    static long getClickedNotification() {
        // Gives 0 when nothing is stored, so hasClickedNotification should be checked first.
        return MRGS.getUserDefaults(CLICKED_KEY, 0L);
    }

    static void removeClickedNotificationAction() {
        MRGS.setUserDefaults(CLICKED_KEY, null);
    }
}
