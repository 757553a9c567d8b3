package ru.pelraro.mrgservice;

import java.util.List;

import ru.pelraro.mrgservice.internal.MRGSPushMessaging;
import ru.pelraro.mrgservice.internal.PushMessaging;

/**
 * Delegates for notifications and the push token: the token is sent to the MRGS server and kept.
 * @ingroup PushNotifications
 */
public class MRGSPushNotificationHandler {

    private static final String TAG = "MRGSPushNotificationHandler";
    /**
     * This is both the request's action and the key its answer's delegate is registered under.
     */
    static final String TOKEN_ACTION = "pushToken";
    private static final String TOKEN_KEY = "MRGSPushNotifications.TOKEN";

    /**
     * volatile, so a delegate set on one thread is seen by the threads that deliver notifications.
     */
    private static volatile MRGSPushNotificationExDelegate delegate = null;

    /**
     * Delegate for notifications without developer payload
     * @deprecated use {@link MRGSPushNotificationExDelegate}
     */
    @Deprecated
    public interface MRGSPushNotificationDelegate {
        void clickOnNotification(int notificationId, String title, String message, boolean isLocal);

        void receivedNotification(int notificationId, String title, String message, boolean isLocal);
    }

    /**
     * Delegate for received and clicked notifications
     */
    public interface MRGSPushNotificationExDelegate {
        void clickOnNotification(int notificationId, String title, String message, MRGSMap developerPayload, boolean isLocal);

        void receivedNotification(int notificationId, String title, String message, MRGSMap developerPayload, boolean isLocal);
    }

    /**
     * Delegate for clicks on a notification that stands for a group of local notifications
     */
    public interface MRGSPushNotificationExGroupDelegate {
        void clickOnNotificationGroup(int groupId, MRGSList developerPayloads);
    }

    /**
     * Hands calls on to the delegate set last; logs them while none is set.
     */
    public static class MRGSPushNotificationDelegateWrappter implements MRGSPushNotificationExDelegate {
        private final String name;
        private volatile MRGSPushNotificationExDelegate delegate;

        public MRGSPushNotificationDelegateWrappter(String name) {
            this.name = name;
        }

        public void setDelegate(MRGSPushNotificationExDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void clickOnNotification(int notificationId, String title, String message, MRGSMap developerPayload, boolean isLocal) {
            // The field is read once, so a setDelegate(null) from another thread between the check
            // and the call cannot cause a NullPointerException.
            MRGSPushNotificationExDelegate current = delegate;
            if (current != null) {
                current.clickOnNotification(notificationId, title, message, developerPayload, isLocal);
            } else {
                MRGSLog.v(TAG + " " + name + " delegate is null, click on " + notificationId);
            }
        }

        @Override
        public void receivedNotification(int notificationId, String title, String message, MRGSMap developerPayload, boolean isLocal) {
            MRGSPushNotificationExDelegate current = delegate;
            if (current != null) {
                current.receivedNotification(notificationId, title, message, developerPayload, isLocal);
            } else {
                MRGSLog.v(TAG + " " + name + " delegate is null, received " + notificationId);
            }
        }
    }

    public static class MRGSPushNotificationGroupDelegateWrapper implements MRGSPushNotificationExGroupDelegate {
        private final String name;
        private volatile MRGSPushNotificationExGroupDelegate delegate;

        public MRGSPushNotificationGroupDelegateWrapper(String name) {
            this.name = name;
        }

        public void setDelegate(MRGSPushNotificationExGroupDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void clickOnNotificationGroup(int groupId, MRGSList developerPayloads) {
            // The field is read once, for the same reason as in the other wrapper.
            MRGSPushNotificationExGroupDelegate current = delegate;
            if (current != null) {
                current.clickOnNotificationGroup(groupId, developerPayloads);
            } else {
                MRGSLog.v(TAG + " " + name + " group delegate is null, click on group " + groupId);
            }
        }
    }

    public static MRGSPushNotificationExDelegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(MRGSPushNotificationExDelegate newDelegate) {
        delegate = newDelegate;
    }

    /**
     * Takes the push token (one stored while the app was inactive, else the push service's) and
     * sends it to the server when it differs from the one the server took last.
     */
    static void runService() {
        // This runs off the calling thread.
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                // A stored token is read and removed together, so it is offered only on this run.
                // Later runs use the push service's token.
                String token = NotificationTokenStore.getPushToken();
                NotificationTokenStore.removePushToken();
                PushMessaging messaging = MRGSPushMessaging.getInstance();
                // Without a push service and without a stored token, nothing is sent.
                if (token == null && messaging != null) {
                    token = messaging.getToken();
                }
                // The token is sent only when it differs from the last one the server took. On the
                // first run nothing is saved yet, so any token is sent.
                if (token != null && !token.equals(MRGS.getUserDefaults(TOKEN_KEY, null))) {
                    sendTokenToServerAsync(token);
                }
            }
        });
    }

    static void saveToken(String token) {
        MRGS.setUserDefaults(TOKEN_KEY, token);
    }

    /** Keeps a token as sent once the server has taken it. */
    private static final MRGSTransferManager.MRGSTransferManagerDelegate tokenSender = new MRGSTransferManager.MRGSTransferManagerDelegate() {
        @Override
        public void uploadFinished(String result, MRGSMap dictionary) {
            // The token is read back from the request's own POST params, as built by
            // MRGSRequest.build, so the value saved is exactly the one that was sent.
            saveToken((String) dictionary.getFromPath("params", "POST", "token"));
        }

        @Override
        public void uploadFailed(MRGSMap dictionary, String error, MRGSMap sendingParams) {
            // Not kept: the next start sends the token again.
        }
    };

    static void sendTokenToServerAsync(String token) {
        MRGSLog.vp(TAG + " send token: " + token);
        // The delegate is registered before the request is queued, so the answer finds tokenSender
        // under TOKEN_ACTION.
        MRGService.instance().registerTransferManagerDelegate(TOKEN_ACTION, tokenSender);
        MRGSRequest request = new MRGSRequest(TOKEN_ACTION);
        request.mPost.addObject("token", token);
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
