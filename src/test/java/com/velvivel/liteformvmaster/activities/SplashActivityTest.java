/*
 * One test covering app start and the splash screen. MyApp must already be the application
 * instance, with its ffmpeg set up and the binary in its files folder, before any activity runs.
 * The splash screen goes fullscreen and, after 2.5 seconds of looper time, opens the other-apps
 * screen and finishes.
 */
package com.velvivel.liteformvmaster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.velvivel.liteformvmaster.MyApp;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void appStartsThenSplashOpensTheOtherAppsAfterTwoAndAHalfSeconds() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertSame(app, MyApp.getInstance());
        assertNotNull(app.ffmpeg);
        assertTrue(new File(app.getFilesDir(), "ffmpeg").exists());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The bitwise and is non-zero only when the fullscreen flag is set on the decor view.
        assertNotEquals(0, splash.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // At 2400 ms the delay has not yet passed, so nothing is started and the splash is still
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 200 ms makes 2600 ms, past the 2.5 second delay, so the start and finish have
        // both happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("com.velvivel.moreapp", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
