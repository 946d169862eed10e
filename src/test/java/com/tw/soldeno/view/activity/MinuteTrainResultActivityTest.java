/*
 * Opens the result screen with the two kinds of intent it accepts. With key 1 the intent is a
 * fresh measurement: date is a long in milliseconds, shown as yyyy-MM-dd HH:mm:ss, and step,
 * velocity and frequency are numbers that get their unit text appended. With key 0 it is a history
 * record: date, velocity and frequency arrive as strings, and a frequency that already carries its
 * unit is shown unchanged.
 */
package com.tw.soldeno.view.activity;

import android.content.Intent;
import android.widget.TextView;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class MinuteTrainResultActivityTest extends AppTest {

    @Test
    public void showsFreshMeasurementAndHistoryRecord() throws Exception {
        // The same pattern is used to parse here and to check below, so the shown text must match
        // the parsed string exactly.
        long ended = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 09:41:07").getTime();
        Intent fresh = new Intent(RuntimeEnvironment.getApplication(), MinuteTrainResultActivity.class)
                .putExtra("key", 1).putExtra("date", ended).putExtra("hurt_leg", "左")
                .putExtra("step", 96).putExtra("velocity", 0.8f).putExtra("frequency", 98);
        MinuteTrainResultActivity screen = Robolectric.buildActivity(MinuteTrainResultActivity.class, fresh)
                .setup().get();
        assertEquals("2024-03-05 09:41:07", text(screen, R.id.user_date));
        assertEquals("96步", text(screen, R.id.user_step));
        assertEquals("98步/分", text(screen, R.id.user_frequency));
        // The float 0.8f is shown as 0.8, not padded to two decimals.
        assertEquals("0.8米/秒", text(screen, R.id.user_speed));
        assertEquals("左", text(screen, R.id.user_leg));

        // A history record hands its begin time over as text.
        Intent record = new Intent(RuntimeEnvironment.getApplication(), MinuteTrainResultActivity.class)
                .putExtra("key", 0).putExtra("date", "2023-12-01 18:02:44").putExtra("hurt_leg", "右")
                .putExtra("step", 70).putExtra("velocity", "0.61").putExtra("frequency", "72步/分");
        // Only step stays an int in a history record; the other values are passed as text.
        screen = Robolectric.buildActivity(MinuteTrainResultActivity.class, record).setup().get();
        assertEquals("2023-12-01 18:02:44", text(screen, R.id.user_date));
        assertEquals("70步", text(screen, R.id.user_step));
        assertEquals("72步/分", text(screen, R.id.user_frequency));
        assertEquals("0.61米/秒", text(screen, R.id.user_speed));
        assertEquals("右", text(screen, R.id.user_leg));
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
