/*
 * Checks password recovery from start to end. A user is seeded with an old password, and the
 * screen then requests a code and submits it with a new password. The new password must then log
 * in as the same user id that the seed returned.
 */
package com.tw.soldeno.view.activity;

import android.widget.Button;

import com.tw.soldeno.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RetrievePwdActivityTest extends AccountScreenTestBase {

    @Test
    public void codeAndNewPasswordThenLoginWithIt() {
        String userId = seedUser(PHONE, "old123");
        RetrievePwdActivity screen = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
        final Button codeButton = screen.findViewById(R.id.btn_get_auth_code);
        type(screen, R.id.edit_user_name, PHONE);
        click(screen, R.id.btn_get_auth_code);
        // Waits until the button label ends in the seconds suffix, which shows the code request
        // was answered, before reading the code from the server.
        waitFor(() -> codeButton.getText().toString().endsWith("秒"));

        type(screen, R.id.edit_auth_code, server.lastVerifyCode(PHONE));
        type(screen, R.id.edit_input_pwd, "new456");
        type(screen, R.id.edit_confirm_pwd, "new456");
        clickAndWait(screen, R.id.btn_confirm);
        assertEquals("修改成功", latestToast());
        assertTrue(screen.isFinishing());

        assertEquals(userId, logIn(PHONE, "new456"));
    }
}
