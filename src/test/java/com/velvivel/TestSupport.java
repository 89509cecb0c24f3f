package com.velvivel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the screen tests of every area share. */
public final class TestSupport {

    /**
     * Runs the main looper, roughly in step with real time, until the condition holds: HTTP,
     * downloads, image loads, AsyncTasks and ffmpeg work on other threads and answer there.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ninety seconds in all; after that the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The fake clock moves 20 ms while real threads get 20 ms, which keeps both roughly in
            // step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * FileProvider keeps the roots it resolved first in a static cache, while Robolectric gives each
     * test a new external storage folder: forget the old roots.
     */
    public static void freshFileProvider() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is absent, failing the test
        // setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private TestSupport() {
    }
}
