/*
 * Stand-in for the social network SDK's sign-in manager, under the names the code calls. No
 * sign-in screen: a login grants a local access token with the asked permissions (added to those
 * already granted) and reports it to the registered callback on the main thread, or reports a
 * cancel when a test called cancelNext().
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static boolean cancelNext;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The next login is cancelled by the user. */
    public static synchronized void cancelNext() {
        cancelNext = true;
    }

    /** Registers the callback that gets every login's result. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored; the SDK routes activity results through it.
        this.callback = callback;
    }

    /** Login asking publish permissions. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // The activity is ignored; no sign-in screen starts, unlike the SDK.
        logIn(permissions);
    }

    /** Login asking read permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        final boolean cancel;
        synchronized (LoginManager.class) {
            cancel = cancelNext;
            cancelNext = false;
        }
        final Set<String> granted = new HashSet<>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (cancel) {
                    callback.onCancel();
                    return;
                }
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null)
                    granted.addAll(current.getPermissions());
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), granted);
                AccessToken.setCurrent(token);
                callback.onSuccess(new LoginResult(granted));
            }
        });
    }
}
