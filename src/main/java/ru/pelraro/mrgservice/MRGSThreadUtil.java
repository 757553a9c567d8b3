/*
 * Posts runnables to the main looper, or runs them on a shared pool of background threads.
 */
package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on the main looper or on a background executor.
 */
public class MRGSThreadUtil {
    /**
     * A cached pool reuses idle threads and creates new ones as needed; daemon threads do not keep
     * the JVM alive.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MRGSBackground");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void invokeInUiThread(Runnable runnable) {
        // The runnable is posted even when the caller is already on the main thread, so it always
        // runs later, never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void invokeInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
