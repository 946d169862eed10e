/*
 * Runs IGateHost under Robolectric on a phone set up by WalkingAid, with callbacks that do
 * nothing, and checks its scan state after sequences of starting and stopping. setUp builds a
 * fresh host for each test and initializes it before any scan.
 */
package cn.soltefen.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.tw.soldeno.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import stubs.device.WalkingAid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IGateHostTest extends AppTest {

    private BluetoothAdapter adapter;
    private IGateHost host;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        adapter = WalkingAid.setUpPhone(app);
        // Every call on this proxy does nothing and returns null, so the tests observe the host
        // only through getIGateState.
        iGateCallBacks ignored = (iGateCallBacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{iGateCallBacks.class}, (proxy, method, args) -> null);
        host = new IGateHost(app, WalkingAid.SERVICE, ignored);
        host.initialize(false);
    }

    @Test
    public void stoppingAScanStartedWhileBluetoothWasOffDoesNotThrow() {
        // Bluetooth is off when the scan starts and on again when it stops.
        shadowOf(adapter).setEnabled(false);
        host.startScanning(false);
        shadowOf(adapter).setEnabled(true);
        host.stopScanning();
        assertEquals(iGateCallBacks.iGateHostState.iGateHostStateSearchStopped, host.getIGateState());
    }

    @Test
    public void anUntimedScanIsNotEndedByAnEarlierScansTimeout() throws InterruptedException {
        // The first scan is started with the extra true argument and the second without it; the
        // test is only meaningful if the 5500 ms sleep outlasts any timeout the first scan set.
        host.startScanning(false, true);
        host.startScanning(false);
        Thread.sleep(5500);
        assertTrue(adapter.isEnabled());
        assertEquals(iGateCallBacks.iGateHostState.iGateHostStateSearching, host.getIGateState());
    }
}
