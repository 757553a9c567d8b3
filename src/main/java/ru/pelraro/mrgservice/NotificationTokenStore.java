package ru.pelraro.mrgservice;

/**
 * Keeps a push token received while the app was inactive, until the notification service sends it.
 */
class NotificationTokenStore {

    private static final String PUSH_TOKEN_KEY = "MRGSPushNotifications.PENDING_TOKEN";

    static void savePushToken(String token) {
        // The token is stored under one key and read back by getPushToken.
        MRGS.setUserDefaults(PUSH_TOKEN_KEY, token);
    }

    static String getPushToken() {
        // Gives null when no token is kept.
        return MRGS.getUserDefaults(PUSH_TOKEN_KEY, null);
    }

    static void removePushToken() {
        // Clears the token by writing null under its key.
        MRGS.setUserDefaults(PUSH_TOKEN_KEY, null);
    }
}
