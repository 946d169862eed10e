/*
 * Covers the device screen with and without a connected walking aid. When connected, it shows the
 * version the aid reported. Restoring settings sends one control command after confirmation.
 * Disconnecting sends three status frames, empties the connected-device list and clears
 * bluetooth_is_connected. When not connected, the start button leads to the guide until
 * connectIsFirst is set, and to the connect screen after that.
 */
package com.tw.soldeno.view.activity;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.SoldeNoApplication;
import com.tw.soldeno.command.FrameBuilder;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.util.HexUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubs.device.WalkingAid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyDeviceActivityTest extends AppTest {

    private WalkingAid aid;

    @Test
    public void connectedShowsVersionRestoresAndDisconnects() {
        aid = WalkingAid.connectThroughApp();
        // The version frame is sent and handled before the screen exists, so the screen shows a
        // version received earlier.
        aid.send(WalkingAid.frame(0x08, 0x03, 0x05, 0x01));
        shadowOf(Looper.getMainLooper()).idle();
        MyDeviceActivity screen = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        assertEquals("版本号：3.0R/L", text(screen, R.id.device_version));
        // Drains the commands sent so far, so the next check sees only what the restore sends.
        aid.takeCommands();

        screen.findViewById(R.id.restore_set_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Exactly one command, the control-signal frame in hex, and the restore row is then
        // hidden.
        assertEquals(Collections.singletonList(HexUtils.bytesToHexString(FrameBuilder.setControlSignal(1))), aid.takeCommands());
        assertEquals(View.GONE, screen.findViewById(R.id.restore_set_rl).getVisibility());

        Button button = (Button) screen.findViewById(R.id.dis_reconnect_bt);
        assertEquals("断开连接", button.getText().toString());
        button.performClick();
        String status = HexUtils.bytesToHexString(FrameBuilder.setAppStatus());
        // The status frame is sent three times and nothing else is sent.
        assertEquals(Collections.nCopies(3, status), aid.takeCommands());
        assertTrue(SoldeNoApplication.getmIgate().getConnectedDevices().isEmpty());
        assertFalse(PreferenceStore.getInstance().getBooleanValue("bluetooth_is_connected"));
        // The same button then reads 开始使用, offering to connect again.
        assertEquals("开始使用", button.getText().toString());
    }

    @Test
    public void notConnectedStartOpensGuideThenConnectScreen() {
        MyDeviceActivity screen = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        assertEquals("请点击开始使用连接设备", text(screen, R.id.device_version));
        View button = screen.findViewById(R.id.dis_reconnect_bt);
        button.performClick();
        assertEquals(BluetoothGuideActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Once connectIsFirst is true, the guide is skipped.
        PreferenceStore.getInstance().setBooleanValue("connectIsFirst", true);
        button.performClick();
        assertEquals(BluettothConnectActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(MyDeviceActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
