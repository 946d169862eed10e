/*
 * Tests the Bluetooth connect screen with a simulated walking aid. The first test shows the scan
 * lists only the named aid, not a second device whose advertisement holds just the service.
 * Tapping the aid bonds it, writes the app-type frame, stores the connection in preferences and
 * moves to TrainWalkActivity. The second test shows bonding still works after a failed
 * notification write on an aid without a control pair. The third waits in real time for the search
 * countdown to end with nothing found.
 */
package com.tw.soldeno.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.SoldeNoApplication;
import com.tw.soldeno.command.FrameBuilder;
import com.tw.soldeno.control.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import cn.soltefen.ble.iGateCallBacks;
import stubs.device.WalkingAid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class BluettothConnectActivityTest extends AppTest {

    @Test
    public void listsTheAidAndConnectsOnATap() {
        final WalkingAid aid = WalkingAid.install(RuntimeEnvironment.getApplication());
        // Another iGate device nearby whose advertisement is too short to hold a name.
        ByteBuffer record = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[]{0x02, 0x01, 0x06, 0x11, 0x07});
        // A 128-bit UUID goes into advertising data least significant byte first, hence the
        // little-endian buffer and the low half written before the high half.
        record.putLong(WalkingAid.SERVICE.getLeastSignificantBits()).putLong(WalkingAid.SERVICE.getMostSignificantBits());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("00:1A:7D:DA:71:14"),
                ScanRecord.parseFromBytes(record.array()), -70, SystemClock.elapsedRealtimeNanos()));
        BluettothConnectActivity screen = Robolectric.buildActivity(BluettothConnectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.scan_ble_device);
        // Only one row appears although two devices were scanned, because the nameless device is
        // left out.
        assertEquals(1, list.getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(WalkingAid.NAME, row.getText().toString());

        shadowOf(list).performItemClick(0);
        // waitFor drives the looper until the connection has been stored.
        waitFor(() -> PreferenceStore.getInstance().getBooleanValue("bluetooth_is_connected"));

        assertEquals(aid.address(), PreferenceStore.getInstance().getStringValue("bluetooth_address"));
        assertTrue(PreferenceStore.getInstance().getBooleanValue("connect_success"));
        assertEquals(iGateCallBacks.iGateDeviceState.iGateDeviceStateBonded,
                SoldeNoApplication.getmIgate().iGateDeviceGetState(aid.address()));
        // The first frame the app writes after bonding is the app-type frame.
        assertArrayEquals(FrameBuilder.setAppType(), aid.written().get(0));
        assertEquals("连接成功", ((TextView) screen.findViewById(R.id.title_search)).getText().toString());
        assertEquals(TrainWalkActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Rx notifications are retried after a failed descriptor write; a missing control pair is skipped. */
    @Test
    public void bondsWithAnAidWithoutControlAfterAFailedNotificationWrite() {
        WalkingAid aid = WalkingAid.connectThroughApp(WalkingAid.install(RuntimeEnvironment.getApplication(), false, 1));
        assertEquals(iGateCallBacks.iGateDeviceState.iGateDeviceStateBonded,
                SoldeNoApplication.getmIgate().iGateDeviceGetState(aid.address()));
        aid.clearWritten();
        // Getting reply 0 to the aid's 0x05 frame with code 0x00 shows the app receives the aid's
        // frames after the retried setup.
        aid.send(WalkingAid.frame(0x05, 0x00));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(FrameBuilder.receiveReply(0), aid.written().get(0));
    }

    @Test
    public void withNoDeviceTheCountdownEndsInSearchAgain() {
        WalkingAid.setUpPhone(RuntimeEnvironment.getApplication());
        BluettothConnectActivity screen = Robolectric.buildActivity(BluettothConnectActivity.class).setup().get();
        TextView status = (TextView) screen.findViewById(R.id.title_search);
        // The first countdown runs 10 s on a java.util.Timer, in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!status.getText().toString().equals("请重新搜索")) {
            if (System.currentTimeMillis() > end) {
                fail("status stayed " + status.getText());
            }
            shadowOf(Looper.getMainLooper()).idle();
            // A real sleep lets the Timer thread fire, and idle() then runs whatever it posted to
            // the main thread.
            SystemClock.sleep(50);
        }
        assertEquals(0, ((ListView) screen.findViewById(R.id.scan_ble_device)).getCount());
        // Checks that the search itself was stopped, not just that the status text changed.
        assertEquals(iGateCallBacks.iGateHostState.iGateHostStateSearchStopped,
                SoldeNoApplication.getmIgate().getIGateState());
    }
}
