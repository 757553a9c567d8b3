/*
 * Holds the local and remote notification enable flags in memory and keeps them in user defaults,
 * along with the saved small and large icon names. Both flags start true. restoreState reloads
 * them, and every enable or disable call writes both back at once. Type 2 means local, 3 means
 * remote, and any other value means both.
 */
package ru.pelraro.mrgservice;

class NotificationCenterState {
    // ----------------------------------------------------------------------
    // region constants
    // ----------------------------------------------------------------------

    private static final String SMALL_NOTIFICATION_ICON_KEY = "MRGSPushNotifications.SMALL_ICON";
    private static final String LARGE_NOTIFICATION_ICON_KEY = "MRGSPushNotifications.LARGE_ICON";

    private static final String LOCAL_PUSH_ENABLED_KEY = "MRGSLocalPushService.STATE";
    private static final boolean LOCAL_PUSH_ENABLED_DEFAULT_VALUE = true;

    // Ключ, определяющий включено ли получение пушей
    private static final String REMOTE_PUSH_ENABLED_KEY = "MRGSPushNotifications.STATE";
    private static final boolean REMOTE_PUSH_ENABLED_DEFAULT_VALUE = true;

    // endregion
    // ----------------------------------------------------------------------
    // region fields
    // ----------------------------------------------------------------------

    //Включены ли локальные нотификации (по умолчанию включены)
    private boolean isLocalPushEnabled = LOCAL_PUSH_ENABLED_DEFAULT_VALUE;
    //Включено ли получение пуш нотификаций
    private boolean isRemotePushEnabled = REMOTE_PUSH_ENABLED_DEFAULT_VALUE;


    // endregion
    // ----------------------------------------------------------------------
    // region methods
    // ----------------------------------------------------------------------

    private void changeNotificationType(int notificationType, boolean enable) {
        // Example: type 2 changes only the local flag, while type 1 or 0 changes both.
        switch (notificationType) {
            case 2:
                isLocalPushEnabled = enable;
                break;
            case 3:
                isRemotePushEnabled = enable;
                break;
            default:
                isLocalPushEnabled = enable;
                isRemotePushEnabled = enable;
                break;
        }

        // Both flags are saved on every change, so a restart followed by restoreState keeps the
        // latest values.
        saveState();
    }


    private void saveState() {
        MRGS.setUserDefaults(LOCAL_PUSH_ENABLED_KEY, isLocalPushEnabled);
        MRGS.setUserDefaults(REMOTE_PUSH_ENABLED_KEY, isRemotePushEnabled);
    }


    void disableNotifications(int notificationType) {
        changeNotificationType(notificationType, false);
    }

    void enableNotifications(int notificationType) {
        changeNotificationType(notificationType, true);
    }

    String getLargeIcon() {
        // Null when no icon name has been saved.
        return MRGS.getUserDefaults(LARGE_NOTIFICATION_ICON_KEY, null);
    }

    String getSmallIcon() {
        return MRGS.getUserDefaults(SMALL_NOTIFICATION_ICON_KEY, null);
    }


    boolean isNotificationsEnabled(int type) {
        boolean result = false;

        switch (type) {
            case 2:
                result = isLocalPushEnabled;
                break;

            case 3:
                result = isRemotePushEnabled;
                break;

            default:
                // Any other type is enabled only when both are; with local on and remote off, type
                // 1 gives false.
                result = isLocalPushEnabled && isRemotePushEnabled;
        }

        return result;
    }

    void restoreState() {
        // Missing keys fall back to true, so a fresh install starts with both kinds enabled.
        isLocalPushEnabled = MRGS.getUserDefaults(LOCAL_PUSH_ENABLED_KEY, LOCAL_PUSH_ENABLED_DEFAULT_VALUE);
        isRemotePushEnabled = MRGS.getUserDefaults(REMOTE_PUSH_ENABLED_KEY, REMOTE_PUSH_ENABLED_DEFAULT_VALUE);
    }



    void setLargeIcon(String name) {
        // Called by the notification center only when an icon name came from the options bundle.
        MRGS.setUserDefaults(LARGE_NOTIFICATION_ICON_KEY, name);
    }

    void setSmallIcon(String name) {
        MRGS.setUserDefaults(SMALL_NOTIFICATION_ICON_KEY, name);
    }

    // endregion
}
