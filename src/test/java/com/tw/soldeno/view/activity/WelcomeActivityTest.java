/*
 * Covers app start and the splash screen. The application's onCreate must load the channel name
 * and server prefix and reset the stored time and Bluetooth flags. WelcomeActivity must open the
 * guide, the login screen or the main screen after exactly two seconds, and a splash that is left
 * early must open nothing. The handler for uncaught exceptions that onCreate installs must hand
 * each exception on to the handler that was in place before it.
 */
package com.tw.soldeno.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.SoldeNoApplication;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.ServerConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void launchLoadsTheChannelsServerAndResetsTheFlags() {
        PreferenceStore prefs = PreferenceStore.getInstance();
        // Both values start in a non-reset state, so the checks below show that onCreate resets
        // them.
        prefs.setStringValue("time_over", "未结束");
        prefs.setBooleanValue("bluetooth_is_connected", true);

        ((SoldeNoApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals("release", prefs.getStringValue("channel_name"));
        assertEquals("http://test.service.example:80", ServerConfig.getServerPrefix());
        assertEquals("0", prefs.getStringValue("time_over"));
        assertFalse(prefs.getBooleanValue("bluetooth_is_connected"));
    }

    @Test
    public void splashOpensGuideThenLoginThenMainAfterTwoSeconds() {
        // Each step changes one stored value. A fresh store gives the guide, setting first_load to
        // false gives login, and adding a token gives the main screen.
        assertEquals(GuideActivity.class.getName(), screenAfterSplash());

        PreferenceStore.getInstance().setBooleanValue("first_load", false);
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());

        PreferenceStore.getInstance().setStringValue("user_login_token", "token-1");
        assertEquals(MainActivity.class.getName(), screenAfterSplash());

        // Left before the delay ends, the splash opens nothing.
        Activity left = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy().get();
        // Idles past the two seconds. The destroyed splash must not start anything.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void anUncaughtExceptionIsHandedOnToThePreviousHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> seen = new ArrayList<Throwable>();
        // A recording handler is installed before onCreate, so the app treats it as the previous
        // handler. The original default is restored in finally so other tests keep theirs.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> seen.add(ex));
        try {
            RuntimeEnvironment.getApplication().onCreate();
            RuntimeException crash = new RuntimeException("crash");
            // Calls whatever handler onCreate installed. The crash must reach the recording
            // handler exactly once and unchanged.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), seen);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private String screenAfterSplash() {
        // Only create is run on the splash. Idling 1999 ms must start nothing, and 1 ms more must
        // start the next screen and finish the splash. This pins the delay at exactly 2000 ms.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertTrue(welcome.isFinishing());
        return next.getComponent().getClassName();
    }
}
