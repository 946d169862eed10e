/*
 * Drives the app's Bluetooth frame handling end to end. A simulated walking aid, connected through
 * the app, sends one device frame at a time. Each step checks the single reply the app writes
 * back, plus what it posts on the EventBus or stores in preferences. The test registers itself as
 * a subscriber, so the three onEvent methods collect posted strings, raw packets and
 * BluetoothParameters into one list in posting order. assertReply clears both the aid's written
 * frames and that list before sending, so each check sees only the effects of the frame just sent.
 */
package com.tw.soldeno.command;

import android.os.Looper;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.model.BluetoothParameters;
import com.tw.soldeno.util.HexUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.device.WalkingAid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.device.WalkingAid.frame;

public class BleManagerTest extends AppTest {

    private WalkingAid aid;
    /**
     * Holds events in posting order and is reset by assertReply, so index 0 is the first event
     * caused by the last frame.
     */
    private final List<Object> posted = new ArrayList<Object>();

    @Subscribe
    public void onEvent(String message) {
        posted.add(message);
    }

    @Subscribe
    public void onEvent(byte[] packet) {
        posted.add(packet);
    }

    @Subscribe
    public void onEvent(BluetoothParameters parameters) {
        posted.add(parameters);
    }

    @Test
    public void answersEachDeviceFrameAndActsOnIt() {
        aid = WalkingAid.connectThroughApp();
        EventBus.getDefault().register(this);

        // Command 0x07 carries battery data: its last byte 0x04 comes back as the hex string "04"
        // in getPower.
        assertReply(FrameBuilder.receiveReply(0x08), frame(0x07, 0x03, 0x04));
        BluetoothParameters battery = (BluetoothParameters) posted.get(0);
        assertTrue(battery.isConnected());
        assertEquals(Collections.singletonList("04"), battery.getPower());

        // The 0x05 group reports device states, and each sub-code gets its own reply code. For
        // example, 0x02 gets reply 5 and 0x03 gets reply 7; some codes also post a status string.
        assertReply(FrameBuilder.receiveReply(0), frame(0x05, 0x00));
        assertReply(FrameBuilder.receiveReply(5), frame(0x05, 0x02));
        assertReply(FrameBuilder.receiveReply(7), frame(0x05, 0x03));
        assertReply(FrameBuilder.receiveReply(0x09), frame(0x05, 0x04));
        assertEquals("on", posted.get(0));
        assertReply(FrameBuilder.receiveReply(0x0a), frame(0x05, 0x05));
        assertEquals("off", posted.get(0));
        assertReply(FrameBuilder.receiveReply(4), frame(0x05, 0x01));
        assertEquals("电极脱落", posted.get(0));
        assertReply(FrameBuilder.receiveReply(0x30), frame(0x0c, 0xcc));
        assertReply(FrameBuilder.receiveReply(1), frame(0x06, 0x12, 0x34));
        assertReply(FrameBuilder.receiveReply(0x21), frame(0x0f, 0x00));
        assertReply(FrameBuilder.receiveReply(0x02), frame(0x03, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13));
        assertReply(FrameBuilder.receiveReply(0x03), frame(0x04, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        // The device's receipt for an app frame is echoed back with its command byte.
        assertReply(FrameBuilder.receiveReplyData((byte) 0x04), frame(0x0d, 0x00, 0x04, 0, 0, 0, 0, 0, 0, 0, 0));

        // The step frame posts "step" followed by the hex of its eight data bytes, so 00 00 27 10
        // 00 00 00 00 gives step0000271000000000.
        assertReply(FrameBuilder.receiveReply(0x0b), frame(0x0b, 0x00, 0x00, 0x27, 0x10, 0, 0, 0, 0));
        assertEquals("step0000271000000000", posted.get(0));
        // Command 0x0e gets no reply; a byte array equal to the whole frame is posted instead.
        byte[] packet = frame(0x0e, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1);
        assertReply(null, packet);
        assertArrayEquals(packet, (byte[]) posted.get(0));

        // The version frame stores byte 0x03 as "3" (decimal, no padding) and 0x05 as "05", and
        // the last byte sets the stored leg.
        assertReply(FrameBuilder.receiveReply(0x20), frame(0x08, 0x03, 0x05, 0x02));
        assertEquals("3", PreferenceStore.getInstance().getStringValue("parent_version"));
        assertEquals("05", PreferenceStore.getInstance().getStringValue("child_version"));
        assertEquals("右", PreferenceStore.getInstance().getStringValue("leg"));

        // Each command 0x02 frame is answered with reply 0x06. After button codes 01 and 02 both
        // click flags are true; after 03 and 04 both are false.
        assertReply(FrameBuilder.receiveReply(0x06), frame(0x02, 0x01, 0x01));
        assertReply(FrameBuilder.receiveReply(0x06), frame(0x02, 0x02, 0x01));
        assertTrue(PreferenceStore.getInstance().getBooleanValue("walk_is_click"));
        assertTrue(PreferenceStore.getInstance().getBooleanValue("train_is_click"));
        assertReply(FrameBuilder.receiveReply(0x06), frame(0x02, 0x03, 0x01));
        assertReply(FrameBuilder.receiveReply(0x06), frame(0x02, 0x04, 0x01));
        assertFalse(PreferenceStore.getInstance().getBooleanValue("walk_is_click"));
        assertFalse(PreferenceStore.getInstance().getBooleanValue("train_is_click"));

        // Code 0x06 in the 0x05 group gets the same reply 4 as code 0x01, but it also marks
        // Bluetooth as disconnected in preferences.
        assertReply(FrameBuilder.receiveReply(4), frame(0x05, 0x06));
        assertEquals("主机关机", posted.get(0));
        assertFalse(PreferenceStore.getInstance().getBooleanValue("bluetooth_is_connected"));
    }

    /** The device sends the frame; the app answers with exactly the expected reply (or none). */
    private void assertReply(byte[] expected, byte[] deviceFrame) {
        // Clearing first keeps frames written earlier, such as those from connecting, out of the
        // comparison.
        aid.clearWritten();
        posted.clear();
        aid.send(deviceFrame);
        // Runs the tasks the frame caused on the main looper before the written replies are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing hex strings gives readable failure messages. The list form also checks that
        // exactly one frame, or none, was written.
        List<String> replies = new ArrayList<String>();
        for (byte[] written : aid.written()) {
            replies.add(HexUtils.bytesToHexString(written));
        }
        assertEquals(expected == null ? Collections.<String>emptyList()
                : Collections.singletonList(HexUtils.bytesToHexString(expected)), replies);
    }
}
