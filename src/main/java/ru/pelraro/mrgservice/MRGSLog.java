/*
 * Sends every message to the Android log under one LOG_TAG, passing it through String.valueOf so
 * that a null message prints as "null" instead of throwing.
 */
package ru.pelraro.mrgservice;

import android.util.Log;

/**
 * Logging of the service library under one tag.
 */
public class MRGSLog {
    public static final String LOG_TAG = "MRGService";

    public static void d(String message) {
        Log.d(LOG_TAG, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(LOG_TAG, String.valueOf(message));
    }

    /**
     * Verbose message that may carry private data (tokens, ids).
     */
    public static void vp(String message) {
        Log.v(LOG_TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(LOG_TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        Log.e(LOG_TAG, String.valueOf(throwable), throwable);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(LOG_TAG, String.valueOf(message), throwable);
    }

    /**
     * Logs the name of the calling method.
     */
    public static void function() {
        function(false);
    }

    public static void function(boolean isPrivate) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Frame 0 is this method; when it was reached through function(), the caller sits one
        // frame further, at index 2, otherwise at index 1.
        StackTraceElement caller = trace[trace.length > 1 && "function".equals(trace[1].getMethodName()) ? 2 : 1];
        String message = caller.getClassName() + "." + caller.getMethodName();
        // isPrivate only picks vp over v for the same message.
        if (isPrivate) {
            vp(message);
        } else {
            v(message);
        }
    }
}
