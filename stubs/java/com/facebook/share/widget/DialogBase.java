/*
 * Stand-in for the common part of the social network SDK's dialogs. No screen: showing a dialog
 * keeps its content (getShown) and reports to the registered callback on the main thread, a
 * success unless a test called cancelNext().
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class DialogBase<CONTENT, RESULT> {
    private static final List<Object> shown = new ArrayList<>();
    private static boolean cancelNext;

    private FacebookCallback<RESULT> callback;

    /**
     * The activity is ignored; no screen is shown.
     */
    protected DialogBase(Activity activity) {
    }

    /** The next dialog is cancelled by the user. */
    public static synchronized void cancelNext() {
        cancelNext = true;
    }

    /** Every content shown so far. */
    public static synchronized List<Object> getShown() {
        return new ArrayList<>(shown);
    }

    /** Registers the callback that gets this dialog's results. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        // The callback manager is ignored; results come straight from show.
        this.callback = callback;
    }

    /** Shows the dialog with the given content. */
    public void show(final CONTENT content) {
        final boolean cancel;
        synchronized (DialogBase.class) {
            shown.add(content);
            cancel = cancelNext;
            cancelNext = false;
        }
        Log.d("DialogBase", "show " + content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (cancel)
                    callback.onCancel();
                else
                    callback.onSuccess(complete(content));
            }
        });
    }

    /** What the user's completing the dialog gives. */
    protected abstract RESULT complete(CONTENT content);
}
