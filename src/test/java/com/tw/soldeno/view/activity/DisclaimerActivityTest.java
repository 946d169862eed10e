/*
 * Checks that the disclaimer screen shows the attention-list string split at semicolons, one piece
 * per line, under its title.
 */
package com.tw.soldeno.view.activity;

import android.widget.TextView;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class DisclaimerActivityTest extends AppTest {

    @Test
    public void noticeShowsOneLinePerSemicolon() {
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        String source = activity.getString(R.string.matters_attention_list);
        String[] lines = ((TextView) activity.findViewById(R.id.matters_attention_list)).getText().toString().split("\n");

        // For example, a source "a;b;c" must give three lines, the first being "a".
        assertEquals(source.split(";").length, lines.length);
        assertEquals(source.substring(0, source.indexOf(';')), lines[0]);
        assertEquals("注意事项", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
