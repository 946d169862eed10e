/*
 * Checks that the feedback screen refuses empty text without reaching the server. It then sends
 * the typed text together with the stored account and closes.
 */
package com.tw.soldeno.view.activity;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends AccountScreenTestBase {

    @Test
    public void refusesEmptyTextThenSendsAndCloses() {
        String userId = seedUser(PHONE, "abc123");
        // Writes the account id and user name directly instead of logging in; the sent feedback
        // shows which values the screen took.
        PreferenceStore.getInstance().setStringValue("account_id", userId);
        PreferenceStore.getInstance().setStringValue("user_name", PHONE);
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        click(screen, R.id.complete);
        assertEquals("内容不能为空", latestToast());
        assertTrue(server.feedbacks().isEmpty());

        type(screen, R.id.input_content, "蓝牙连接太慢");
        clickAndWait(screen, R.id.complete);
        assertEquals("提交成功", latestToast());
        assertTrue(screen.isFinishing());
        List<Map<String, String>> feedbacks = server.feedbacks();
        assertEquals(1, feedbacks.size());
        assertEquals(userId, feedbacks.get(0).get("user_id"));
        assertEquals("1", feedbacks.get(0).get("type"));
        // The problem field joins the stored user name with the typed text, so the phone number
        // here comes from user_name.
        assertEquals("用户手机号：" + PHONE + "|建议内容：蓝牙连接太慢", feedbacks.get(0).get("problem"));
    }
}
