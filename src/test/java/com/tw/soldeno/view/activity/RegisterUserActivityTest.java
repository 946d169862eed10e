/*
 * Drives the registration screen under Robolectric against the stub server from
 * AccountScreenTestBase, using the base helpers to type into fields, press buttons, wait for
 * server replies and read the latest toast. One test walks the whole flow: it requests a code,
 * reads that code back from the server, registers, and then logs in with the new password. The
 * other tests check that the notice link opens the disclaimer screen, that checkEdit stops at the
 * first rule that fails, and that a wrong code keeps the screen open and shows the server's
 * message.
 */
package com.tw.soldeno.view.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tw.soldeno.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterUserActivityTest extends AccountScreenTestBase {

    @Test
    public void requestsCodeRegistersAndTheNewUserLogsIn() {
        RegisterUserActivity screen = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        final Button codeButton = screen.findViewById(R.id.btn_get_auth_code);
        type(screen, R.id.edit_user_name, PHONE);
        // The code request goes to the server, so the test waits for it. After the reply, the
        // button shows a countdown in seconds and stops taking clicks.
        clickAndWait(screen, R.id.btn_get_auth_code);
        assertEquals("获取验证码成功", latestToast());
        assertTrue(codeButton.getText().toString().matches("\\d+秒"));
        assertFalse(codeButton.isClickable());
        // The code is read from the server's record for this phone, so the test never needs to
        // know how codes are made.
        String code = server.lastVerifyCode(PHONE);
        assertNotNull(code);

        type(screen, R.id.edit_auth_code, code);
        type(screen, R.id.edit_input_pwd, "abc123");
        type(screen, R.id.edit_confirm_pwd, "abc123");
        // A plain click is enough here. The agreement box is still unticked, so the form check
        // fails locally before any server request.
        click(screen, R.id.btn_confirm);
        assertEquals("您还未同意注意事项", latestToast());
        ((CheckBox) screen.findViewById(R.id.check_attention_cb)).setChecked(true);
        clickAndWait(screen, R.id.btn_confirm);
        assertEquals("注册成功", latestToast());
        assertTrue(screen.isFinishing());

        // The new password must work for a fresh login, and the account the server returns for
        // that login must carry the phone used to register.
        assertEquals(PHONE, server.userInfo(logIn(PHONE, "abc123")).get("cellphone"));
    }

    @Test
    public void noticeLinkOpensDisclaimer() {
        RegisterUserActivity screen = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        click(screen, R.id.tv_statement);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), next.getComponent().getClassName());
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, next).setup().get();
        assertEquals("注意事项", ((TextView) disclaimer.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void formChecksRunInOrderAndStopAtTheFirst() {
        RegisterUserActivity screen = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        // Each row holds the phone, code, password, confirmation and expected toast. Each row
        // fills one more field than the row before it, so the toast always names the next missing
        // or mismatched field. This proves the checks run in this order.
        String[][] cases = {
                {"", "", "", "", "请输入手机号码"},
                {PHONE, "", "", "", "请输入验证码"},
                {PHONE, "123456", "", "", "请输入密码"},
                {PHONE, "123456", "abc12!", "", "请确认密码"},
                {PHONE, "123456", "abc12!", "abc12?", "两次密码输入的不一样"},
                {PHONE, "123456", "abc12!", "abc12!", "您还未同意注意事项"},
        };
        for (String[] c : cases) {
            assertFalse(screen.checkEdit(c[0], c[1], c[2], c[3]));
            assertEquals(c[4], latestToast());
        }
        ((CheckBox) screen.findViewById(R.id.check_attention_cb)).setChecked(true);
        // With the box ticked, only the password rule is left. "abc12!" has a symbol, "abc12" has
        // 5 characters and "abcde123456" has 11, so each one falls outside the 6 to 10 letters and
        // digits the toast asks for.
        for (String bad : new String[]{"abc12!", "abc12", "abcde123456"}) {
            assertFalse(bad, screen.checkEdit(PHONE, "123456", bad, bad));
            assertEquals("请输入6-10位数字字母密码", latestToast());
        }
        // Both ends of the allowed length pass: 6 characters here and 10 on the next line.
        assertTrue(screen.checkEdit(PHONE, "123456", "abc123", "abc123"));
        assertTrue(screen.checkEdit(PHONE, "123456", "abcde12345", "abcde12345"));
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStays() {
        RegisterUserActivity screen = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        type(screen, R.id.edit_user_name, PHONE);
        clickAndWait(screen, R.id.btn_get_auth_code);
        // Picks whichever of two fixed codes differs from the one the server sent, so the entered
        // code is always wrong.
        type(screen, R.id.edit_auth_code, server.lastVerifyCode(PHONE).equals("000000") ? "111111" : "000000");
        type(screen, R.id.edit_input_pwd, "abc123");
        type(screen, R.id.edit_confirm_pwd, "abc123");
        ((CheckBox) screen.findViewById(R.id.check_attention_cb)).setChecked(true);
        clickAndWait(screen, R.id.btn_confirm);
        assertEquals("验证码错误", latestToast());
        assertFalse(screen.isFinishing());
    }
}
