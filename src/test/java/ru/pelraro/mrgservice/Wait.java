package ru.pelraro.mrgservice;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Idles the main looper until the condition holds, for a few seconds at most. */
public final class Wait {
    /**
     * Robolectric's paused main looper runs posted tasks only when idled. The sleep lets
     * background threads progress, and the last assert turns a timeout into a failure.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
