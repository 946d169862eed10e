/*
 * Walks the change-password screen through its checks. An empty old password is refused first,
 * then a new password and confirmation that differ, both without the server. A wrong old password
 * is then refused by the server. The right old password must show 修改成功 and finish the screen, and
 * logging in with the new password must return the same account id.
 */
package com.tw.soldeno.view.activity;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModifyPasswordAcitivityTest extends AccountScreenTestBase {

    @Test
    public void checksThenChangesThePasswordOnTheServer() {
        String userId = seedUser(PHONE, "old123");
        // The screen takes the account to change from account_id, so the id is stored before the
        // screen is built.
        PreferenceStore.getInstance().setStringValue("account_id", userId);
        ModifyPasswordAcitivity screen = Robolectric.buildActivity(ModifyPasswordAcitivity.class).setup().get();

        click(screen, R.id.btn_confirms);
        assertEquals("请输入旧密码", latestToast());
        type(screen, R.id.edit_old_pwd, "old123");
        type(screen, R.id.edit_modify_pwd, "new456");
        type(screen, R.id.edit_confirm2_pwd, "new457");
        click(screen, R.id.btn_confirms);
        assertEquals("两次密码输入的不一样", latestToast());

        type(screen, R.id.edit_old_pwd, "old124");
        type(screen, R.id.edit_confirm2_pwd, "new456");
        clickAndWait(screen, R.id.btn_confirms);
        assertEquals("原密码错误", latestToast());
        assertFalse(screen.isFinishing());

        type(screen, R.id.edit_old_pwd, "old123");
        clickAndWait(screen, R.id.btn_confirms);
        assertEquals("修改成功", latestToast());
        assertTrue(screen.isFinishing());

        assertEquals(userId, logIn(PHONE, "new456"));
    }
}
