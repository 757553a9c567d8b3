/*
 * Adapts the deprecated delegate, which has no payload, to the current delegate interface. The
 * single shared instance initializes the notification center if needed, then routes both local and
 * remote events through one adapter that drops the developer payload.
 */
package ru.pelraro.mrgservice;

/**
 * Entry point of push notifications for apps using the old delegate.
 * @ingroup PushNotifications
 */
public class MRGSPushNotifications {

    private static final MRGSPushNotifications instance = new MRGSPushNotifications();

    private MRGSPushNotifications() {
    }

    public static MRGSPushNotifications getInstance() {
        return instance;
    }

    /**
     * Initializes the notification center and hands local and remote notifications to the delegate.
     */
    @SuppressWarnings("deprecation")
    public void initPushNotifications(final MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        // initialize() runs only when the center is not yet set up. If it fails, the failure is
        // logged but the delegates below are still installed.
        if (!MRGSNotificationCenterImpl.isInitialized() && !MRGSNotificationCenterImpl.initialize()) {
            MRGSLog.error("MRGSPushNotifications could not initialize notification center");
        }
        // A null delegate leaves the delegates the center already holds untouched.
        if (delegate != null) {
            MRGSPushNotificationHandler.MRGSPushNotificationExDelegate wrapper = new MRGSPushNotificationHandler.MRGSPushNotificationExDelegate() {
                @Override
                public void clickOnNotification(int notificationId, String title, String message, MRGSMap developerPayload, boolean isLocal) {
                    delegate.clickOnNotification(notificationId, title, message, isLocal);
                }

                @Override
                public void receivedNotification(int notificationId, String title, String message, MRGSMap developerPayload, boolean isLocal) {
                    delegate.receivedNotification(notificationId, title, message, isLocal);
                }
            };
            MRGSNotificationCenter center = MRGSNotificationCenterImpl.getInstance();
            // The same adapter serves both sources, and only the isLocal flag tells them apart for
            // the old delegate.
            center.setRemoteDelegate(wrapper);
            center.setLocalDelegate(wrapper);
        }
    }
}
