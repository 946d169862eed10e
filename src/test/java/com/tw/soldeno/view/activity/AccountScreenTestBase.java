/*
 * Base for the account screens' tests. Before each test it starts the in-process server and resets
 * it, so each test seeds only the users and data it needs. The helpers type into fields, click
 * views, wait for a toast or a closing screen, and run a whole login through LoginActivity.
 */
package com.tw.soldeno.view.activity;

import android.app.Activity;
import android.widget.EditText;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.validation.Md5Utils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

import static org.junit.Assert.assertTrue;

/**
 * Account screens' tests: the server stand-in in-process, emptied before each test, and the
 * steps they share.
 */
public abstract class AccountScreenTestBase extends AppTest {

    static final String PHONE = "13800138000";

    AppServer server;

    @Before
    public void startServer() {
        server = AppServer.start();
        server.reset();
    }

    /** Seeds a user the way the app would have registered it. */
    String seedUser(String phone, String password) {
        // Stores the password hashed with Md5Utils.encryptPassword, so a login typed with the
        // plain password matches what the server holds.
        return server.createUser(phone, Md5Utils.encryptPassword(password));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Clicks, then runs the main looper until the screen closes or shows another toast. */
    static void clickAndWait(final Activity screen, int id) {
        // Counting toasts before the click lets the wait tell a new toast from an earlier one,
        // even one with the same text.
        final int toasts = ShadowToast.shownToastCount();
        click(screen, id);
        waitFor(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through LoginActivity; returns the stored account id. */
    static String logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account_name, phone);
        type(login, R.id.account_psw, password);
        clickAndWait(login, R.id.user_login);
        // If the screen is still open after the wait, login ended with a toast, and its text goes
        // into the failure message.
        assertTrue("login refused: " + latestToast(), login.isFinishing());
        return PreferenceStore.getInstance().getStringValue("account_id");
    }
}
