/*
 * Checks logout from the account screen. A seeded user is stored as logged in with a token issued
 * by the stub server, and the logout button raises a ConfirmDialog. Confirming it must empty the
 * stored token, finish the screen and start LoginActivity.
 */
package com.tw.soldeno.view.activity;

import android.app.Dialog;
import android.content.Intent;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.view.customview.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserAccountActivityTest extends AccountScreenTestBase {

    @Test
    public void logoutAfterConfirmingClearsTokenAndOpensLogin() {
        String userId = seedUser(PHONE, "abc123");
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.setStringValue("account_id", userId);
        // The token comes from the stub server, so the logout the screen sends is for a session
        // the server knows.
        prefs.setStringValue("user_login_token", server.newToken(userId));
        final UserAccountActivity screen = Robolectric.buildActivity(UserAccountActivity.class).setup().get();

        click(screen, R.id.logged_out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        dialog.findViewById(R.id.positiveButton).performClick();
        // Logout finishes only after the server answers, so the test waits for that before it
        // checks the stored token.
        waitFor(screen::isFinishing);

        assertEquals("", prefs.getStringValue("user_login_token"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
