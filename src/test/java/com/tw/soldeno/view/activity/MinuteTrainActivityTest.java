/*
 * Exercises the one-minute walking test against a stub walking aid and a stub server. setUp logs
 * in a fresh user, sets the injured leg, clears the first-run flag and connects the aid through
 * the app; each test then starts a run with the begin_over button. sensorPacket builds the packets
 * that feed steps and the chart, assertWrote checks the command frames the app sent, and
 * setSecondsLeft skips the countdown through reflection. The first test follows a full minute to
 * the result screen and the upload; the second covers each way a run can stop early.
 */
package com.tw.soldeno.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.command.FrameBuilder;
import com.tw.soldeno.control.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.device.WalkingAid;
import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MinuteTrainActivityTest extends AppTest {

    private AppServer server;
    private String userId;
    private WalkingAid aid;

    @Before
    public void setUp() {
        server = AppServer.start();
        // Clears what earlier tests stored, so the report count checked later starts from zero.
        server.reset();
        userId = logInNewUser(server, "13800138000");
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.setStringValue("leg", "左");
        // These preferences are set before any test builds the screen; the leg comes back as the
        // result's hurt_leg extra.
        prefs.setBooleanValue("isFirst", false);
        aid = WalkingAid.connectThroughApp();
        // Drops activity starts queued during login and connection, so peekNextStartedActivity
        // later sees only the result screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void measuresMinuteUploadsAndOpensResult() throws Exception {
        ActivityController<MinuteTrainActivity> controller = Robolectric.buildActivity(MinuteTrainActivity.class).setup();
        MinuteTrainActivity screen = controller.get();
        // Packets before the start, with steps of their own, are not measured.
        for (int i = 0; i < 50; i++) {
            aid.send(sensorPacket(0x2000, i % 2));
        }
        idle();
        // Only frames written from the start onward are checked below.
        aid.clearWritten();
        start(screen);
        assertEquals("结束", ((Button) screen.findViewById(R.id.begin_over)).getText().toString());
        // Starting must write the walk data frame and then the mode frame, in that order.
        assertWrote(FrameBuilder.setWlakData(5, 0), FrameBuilder.setWlakMode(1, 1));

        // 600 packets, a step marked every 10th (held for two packets); z swings between 0x10ff
        // and 0x1100, one raw unit (a signed low byte would make 0x10ff 0x0fff, 257 units below).
        for (int i = 0; i < 600; i++) {
            // The flag is high for i % 10 of 0 and 1, so each group of ten packets holds one step
            // held for two packets and counted once: 600 packets give 60 steps.
            aid.send(sensorPacket(i % 2 == 0 ? 0x10ff : 0x1100, i % 10 < 2 ? 1 : 0));
            // After packet 99 the first 100 packets have been handled, so the chart can be checked
            // mid-run.
            if (i == 99) {
                idle();
                // The seed point and the first 100 flags, at x = 0..100.
                ILineDataSet line = ((LineChart) screen.findViewById(R.id.chart1)).getData().getDataSetByIndex(0);
                assertEquals(101, line.getEntryCount());
                assertEquals(100f, line.getEntryForIndex(100).getX(), 0f);
                // Packet i lands at x = i + 1, so entry 91 is packet 90 (90 % 10 = 0, flag 1) and
                // entry 93 is packet 92 (92 % 10 = 2, flag 0).
                assertEquals(1f, line.getEntryForIndex(91).getY(), 0f);
                assertEquals(0f, line.getEntryForIndex(93).getY(), 0f);
            }
        }
        idle();
        // A two-digit value starting with 5 shows that the countdown from 60 is running.
        waitFor(() -> text(screen, R.id.minute_time).matches("5\\d"));   // counting down
        aid.clearWritten();
        // The run ends on the next tick instead of after a real minute, using the 600 packets
        // already sent.
        setSecondsLeft(screen, 1);   // the next tick ends the minute
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // 60 steps in 600 samples: 60 steps/min; each step 0.41 * (9.81 / 8190 m/s^2)^(1/4) = 0.076 m.
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(MinuteTrainResultActivity.class.getName(), result.getComponent().getClassName());
        Bundle extras = result.getExtras();
        assertEquals(1, extras.getInt("key"));
        assertEquals(60, extras.getInt("step"));
        assertEquals(60, extras.getInt("frequency"));
        // The computed 0.076 is asserted as 0.07, so the speed is cut to two decimals rather than
        // rounded.
        assertEquals(0.07f, extras.getFloat("velocity"), 0f);
        assertEquals("左", extras.getString("hurt_leg"));
        // The date extra is the end time in milliseconds, so it only has to fall within a minute
        // of now.
        assertTrue(Math.abs(System.currentTimeMillis() - extras.getLong("date")) < 60000);
        List<Map<String, Object>> reports = server.reports(userId);
        assertEquals(1, reports.size());
        assertEquals(60, reports.get(0).get("step_num"));
        assertEquals(0.07f, (Float) reports.get(0).get("speed"), 0f);
        // The server keeps stride_frequency as text, while step_num and speed come back as
        // numbers.
        assertEquals("60", reports.get(0).get("stride_frequency"));
        assertEquals("开始", text(screen, R.id.begin_over));
        // After the run the button reads 开始 again and the timer shows 60.
        assertEquals("60", text(screen, R.id.minute_time));
        assertWrote(FrameBuilder.setWlakMode(3, 1));
        controller.pause().stop().destroy();
    }

    @Test
    public void stopsEarlyOnRequestElectrodeOffOrDisconnect() {
        // 结束 asks first; 确定 discards what was measured and uploads nothing.
        ActivityController<MinuteTrainActivity> controller = Robolectric.buildActivity(MinuteTrainActivity.class).setup();
        MinuteTrainActivity screen = controller.get();
        start(screen);
        // One step packet, so there is a measurement for the early end to discard.
        aid.send(sensorPacket(0x2000, 1));
        idle();
        aid.clearWritten();
        screen.findViewById(R.id.begin_over).performClick();
        assertEquals("提前结束不会生成测量结果，确定结束？", dialogText(R.id.message));
        clickDialog(R.id.positiveButton);
        assertEquals("开始", text(screen, R.id.begin_over));
        assertWrote(FrameBuilder.setWlakMode(3, 1));
        // A confirmed early end leaves the chart with no data sets.
        assertEquals(0, ((LineChart) screen.findViewById(R.id.chart1)).getData().getDataSetCount());
        // The screen stays open, ready for another start.
        assertFalse(screen.isFinishing());

        // Electrode off stops the run and, once confirmed, leaves for the connect screen.
        start(screen);
        aid.clearWritten();
        // The electrode-off frame stops the run at once, before the user confirms the dialog.
        aid.send(WalkingAid.frame(0x05, 0x01));
        idle();
        assertEquals("电极片已脱落,请检查", dialogText(R.id.message));
        assertEquals("开始", text(screen, R.id.begin_over));
        assertWrote(FrameBuilder.setWlakMode(3, 1));
        clickDialog(R.id.positiveButton);
        assertTrue(screen.isFinishing());
        // -1 is Activity.RESULT_OK, set as the screen's result before it leaves.
        assertEquals(-1, shadowOf(screen).getResultCode());
        assertEquals(BluettothConnectActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();

        // Back within the first second closes the screen, and the run ends with it.
        controller = Robolectric.buildActivity(MinuteTrainActivity.class).setup();
        start(controller.get());
        aid.clearWritten();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The mode frame is checked only after destroy, since closing the screen is what ends this
        // run.
        assertWrote(FrameBuilder.setWlakMode(3, 1));

        // Losing the link stops the run too.
        controller = Robolectric.buildActivity(MinuteTrainActivity.class).setup();
        final MinuteTrainActivity second = controller.get();
        start(second);
        // The link is dropped from the aid's side; the dialog shows up later, so the test waits
        // for its text.
        aid.disconnect();
        waitFor(() -> "蓝牙已断开，请重新连接并搜索设备".equals(dialogText(R.id.message)));
        assertEquals("开始", text(second, R.id.begin_over));
        // The connection flag is cleared, and no report is uploaded for the broken run.
        assertFalse(PreferenceStore.getInstance().getBooleanValue("bluetooth_is_connected"));
        assertTrue(server.reports(userId).isEmpty());
        controller.pause().stop().destroy();
    }

    private static void start(MinuteTrainActivity screen) {
        // Taps begin_over and runs queued work, so the start frames have been written when this
        // returns.
        screen.findViewById(R.id.begin_over).performClick();
        idle();
    }

    /** A sensor packet: x and y 0, z raw (value / 8190 g), and the step flag in the last data byte. */
    private static byte[] sensorPacket(int z, int flag) {
        // z is split into a high byte and a low byte, so 0x10ff goes out as 0x10 then 0xff.
        return WalkingAid.frame(0x0e, 0, 0, 0, 0, z >> 8, z & 0xff, 0, 0, 0, 0, 0, 0, flag);
    }

    /** The frames were written, in this order, among the ones since the last clearWritten. */
    private void assertWrote(byte[]... frames) {
        // Runs queued main-thread work first, so pending writes are recorded before the check.
        idle();
        List<byte[]> written = aid.written();
        // The search index carries over from frame to frame, so each expected frame must appear at
        // or after the one before it; other frames in between are ignored.
        int at = 0;
        for (byte[] frame : frames) {
            while (at < written.size() && !Arrays.equals(frame, written.get(at))) {
                at++;
            }
            assertTrue("not written: " + Arrays.toString(frame), at < written.size());
        }
    }

    private static void setSecondsLeft(MinuteTrainActivity screen, int value) throws Exception {
        // secondsLeft is a private field looked up by name, so renaming it in MinuteTrainActivity
        // breaks this helper.
        Field field = MinuteTrainActivity.class.getDeclaredField("secondsLeft");
        field.setAccessible(true);
        field.setInt(screen, value);
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one is hidden, so waitFor can poll it
        // without failing on a missing view.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void clickDialog(int id) {
        // Clicks a view in the most recent dialog, then runs queued work so the click's effects
        // are visible.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static String text(MinuteTrainActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs all work queued on the main looper and returns once the queue is empty.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
