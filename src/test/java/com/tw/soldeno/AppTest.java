/*
 * Gives every app test a common base. After each test it clears the preference store and event bus
 * singletons and the value behind setmIgate, because Robolectric keeps static fields from one test
 * to the next. waitFor drives the main looper in real time until a condition holds. logInNewUser
 * writes the preferences a logged-in session needs, so subclasses call it inside a test after
 * setting up the server.
 */
package com.tw.soldeno;

import android.os.Looper;

import com.tw.soldeno.control.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import stubs.server.AppServer;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Robolectric keeps a sandbox's static fields from test to test, so the
 * app's singletons are cleared after each one.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @After
    public void clearSingletons() throws Exception {
        // Reflection reaches these private static fields. The names must match the classes' own
        // fields, or getDeclaredField throws NoSuchFieldException and the test errors during
        // teardown.
        setStatic(PreferenceStore.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        SoldeNoApplication.setmIgate(null);
    }

    /**
     * Runs the main looper until the condition holds, for work that ends on another thread (HTTP,
     * timers) and is handed back to the main thread.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock rather than the looper's clock, because idle() only
        // runs tasks that are already due. Work on other threads needs real time to post its
        // results.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling before the first check means a condition met by already-pending main-thread
            // tasks passes without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, so the fail below reports the
                // timeout.
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("condition not met in 10 s");
    }

    /**
     * Seeds a user on the server stand-in and stores its login as LoginActivity does; returns
     * the user's id.
     */
    public static String logInNewUser(AppServer server, String cellphone) {
        // The password is never used, because no login request is made; the session is written
        // straight into preferences.
        String userId = server.createUser(cellphone, "x");
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.setStringValue("account_id", userId);
        // Stores a token the server issued for this user, under the same key that holds the login
        // token.
        prefs.setStringValue("user_login_token", server.newToken(userId));
        prefs.setStringValue("user_name", cellphone);
        return userId;
    }

    /**
     * The field is static, so the receiver passed to set is null.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
