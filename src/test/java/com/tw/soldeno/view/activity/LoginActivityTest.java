/*
 * Drives the login screen through its checks in order: an empty phone number, then an empty
 * password, then a wrong password that the server refuses, and finally the right one. Typing,
 * taps, toasts and the seeded account come from AccountScreenTestBase. Only the two taps that
 * reach the server wait for the reply. A successful login must finish the screen, store the
 * account id, phone and a non-empty token in PreferenceStore, and start MainActivity.
 */
package com.tw.soldeno.view.activity;

import android.content.Intent;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AccountScreenTestBase {

    @Test
    public void refusesEmptyFieldsAndWrongPasswordThenLogsIn() {
        String userId = seedUser(PHONE, "abc123");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        click(screen, R.id.user_login);
        assertEquals("请输入手机号码", latestToast());
        type(screen, R.id.account_name, PHONE);
        click(screen, R.id.user_login);
        assertEquals("请输入密码", latestToast());

        type(screen, R.id.account_psw, "abc124");
        clickAndWait(screen, R.id.user_login);
        assertEquals("密码错误", latestToast());
        // A refused password leaves the screen open for another try.
        assertFalse(screen.isFinishing());

        type(screen, R.id.account_psw, "abc123");
        clickAndWait(screen, R.id.user_login);
        assertTrue(screen.isFinishing());
        PreferenceStore prefs = PreferenceStore.getInstance();
        assertEquals(userId, prefs.getStringValue("account_id"));
        assertEquals(PHONE, prefs.getStringValue("user_name"));
        assertFalse(prefs.getStringValue("user_login_token").isEmpty());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
