/*
 * Exercises the walking and training screen against a WalkingAid stub connected through the app.
 * The frames the stub receives are compared with those FrameBuilder builds, after both are turned
 * into hex strings so the lists compare by content. Intensities are picked through IntensityDialog
 * and kept in PreferenceStore. Each start or pause press sends frames and flips a stored click
 * flag and the button label. The second test has the device report an electrode fault and then
 * drop the link. It checks that running work stops, the flags clear, and confirming the dialog
 * leads back to the connect screen.
 */
package com.tw.soldeno.view.activity;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.command.FrameBuilder;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.util.HexUtils;
import com.tw.soldeno.view.customview.ConfirmNoCancelDialog;
import com.tw.soldeno.view.customview.IntensityDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubs.device.WalkingAid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrainWalkActivityTest extends AppTest {

    /**
     * The stub device for the current test. Each test connects a new one before it builds the
     * screen.
     */
    private WalkingAid aid;

    @Test
    public void startsAndPausesWalkingAndTrainingWithTheChosenIntensity() {
        aid = WalkingAid.connectThroughApp();
        TrainWalkActivity screen = Robolectric.buildActivity(TrainWalkActivity.class).setup().get();
        // Three steps up and none down give a walk intensity of 3. Three up and one down give a
        // training intensity of 2. These are the values read back from the store below.
        chooseIntensity(screen, R.id.tv_walk_intensity, 3, 0);
        chooseIntensity(screen, R.id.tv_train_intensity, 3, 1);
        assertEquals(3, PreferenceStore.getInstance().getIntValue("walk_intensity"));
        assertEquals(2, PreferenceStore.getInstance().getIntValue("train_intensity"));
        assertEquals("行走强度：3", text(screen, R.id.tv_walk_intensity));
        // Drops the frames written so far, so each check below sees only what one button press
        // wrote.
        aid.clearWritten();

        Button walk = (Button) screen.findViewById(R.id.bt_walk);
        walk.performClick();
        // Starting a walk sends the data frame for intensity 3 and then the mode frame, in that
        // order. Each takeCommands call is expected to hold only the frames written since the call
        // before it.
        assertEquals(hex(FrameBuilder.setWlakData(3, 0), FrameBuilder.setWlakMode(1, 1)), aid.takeCommands());
        assertTrue(PreferenceStore.getInstance().getBooleanValue("walk_is_click"));
        assertEquals("暂停行走", walk.getText().toString());
        walk.performClick();
        // Pausing sends only a mode frame, with 3 in place of the 1 used to start walking.
        assertEquals(hex(FrameBuilder.setWlakMode(3, 1)), aid.takeCommands());
        assertFalse(PreferenceStore.getInstance().getBooleanValue("walk_is_click"));
        assertEquals("开始行走", walk.getText().toString());

        Button train = (Button) screen.findViewById(R.id.bt_train);
        train.performClick();
        // Training uses the stored intensity 2 and mode 2 to start, and mode 4 to pause.
        assertEquals(hex(FrameBuilder.setTrainData(2, 0), FrameBuilder.setWlakMode(2, 1)), aid.takeCommands());
        assertTrue(PreferenceStore.getInstance().getBooleanValue("train_is_click"));
        train.performClick();
        assertEquals(hex(FrameBuilder.setWlakMode(4, 1)), aid.takeCommands());
        assertFalse(PreferenceStore.getInstance().getBooleanValue("train_is_click"));
    }

    @Test
    public void electrodeOffAndDisconnectStopWhatRunsAndSaySo() {
        aid = WalkingAid.connectThroughApp();
        TrainWalkActivity screen = Robolectric.buildActivity(TrainWalkActivity.class).setup().get();
        screen.findViewById(R.id.bt_walk).performClick();
        // Discards the start frames, so the next check sees only the screen's reaction to the
        // fault.
        aid.takeCommands();
        // The device reports the electrode fault. The screen must answer with the same pause frame
        // a manual pause sends, clear the walk flag and show the fault message.
        aid.send(WalkingAid.frame(0x05, 0x01));
        assertEquals(hex(FrameBuilder.setWlakMode(3, 1)), aid.takeCommands());
        assertFalse(PreferenceStore.getInstance().getBooleanValue("walk_is_click"));
        assertEquals("电极片已脱落,请检查", dialogMessage());

        screen.findViewById(R.id.bt_train).performClick();
        aid.disconnect();
        // The screen handles the disconnect on the main looper, so the looper must be idled before
        // the flags and label are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceStore.getInstance().getBooleanValue("train_is_click"));
        assertFalse(PreferenceStore.getInstance().getBooleanValue("bluetooth_is_connected"));
        assertEquals("开始训练", text(screen, R.id.bt_train));
        assertEquals("蓝牙已断开，请重新连接并搜索设备", dialogMessage());
        // Confirming the dialog's only button must finish the screen and start the Bluetooth
        // connect screen.
        ConfirmNoCancelDialog.getDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(BluettothConnectActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the dialog from the given row, steps up and then down, and checks the dialog shows ups
     * minus downs. It then closes the dialog through its cancel button. The caller's store checks
     * show that the chosen value is kept even so.
     */
    private static void chooseIntensity(TrainWalkActivity screen, int row, int ups, int downs) {
        screen.findViewById(row).performClick();
        Dialog dialog = IntensityDialog.getDialog();
        for (int i = 0; i < ups; i++) {
            dialog.findViewById(R.id.intensity_up).performClick();
        }
        for (int i = 0; i < downs; i++) {
            dialog.findViewById(R.id.intensity_down).performClick();
        }
        assertEquals(String.valueOf(ups - downs),
                ((TextView) dialog.findViewById(R.id.show_intensity)).getText().toString());
        dialog.findViewById(R.id.intensity_cancle).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Turns each frame into a hex string, in argument order, so the expected and written frame
     * lists compare with equals.
     */
    private static List<String> hex(byte[]... frames) {
        List<String> hex = new ArrayList<String>();
        for (byte[] frame : frames) {
            hex.add(HexUtils.bytesToHexString(frame));
        }
        return hex;
    }

    private static String text(TrainWalkActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message view of the dialog held by ConfirmNoCancelDialog.getDialog.
     */
    private static String dialogMessage() {
        return ((TextView) ConfirmNoCancelDialog.getDialog().findViewById(R.id.message)).getText().toString();
    }
}
