package com.mingle.twine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds (AsyncTasks and HTTP calls finish on other threads). */
public final class TestUtil {
    private TestUtil() {
    }

    /**
     * Polls for up to 30 s, idling the main looper between checks. The last idle runs tasks posted
     * as the condition came true, so waitFor(() -> true) just idles once.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
