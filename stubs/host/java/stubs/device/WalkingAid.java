// Stand-in for the walking aid, the BLE device the app drives (see the class comment).
package stubs.device;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.tw.soldeno.R;
import com.tw.soldeno.SoldeNoApplication;
import com.tw.soldeno.command.FrameBuilder;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.model.BluetoothParameters;
import com.tw.soldeno.util.HexUtils;
import com.tw.soldeno.view.activity.BluettothConnectActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the walking aid, the BLE device the app drives, which tests can't have: a
 * simulated walking aid built on Robolectric's Bluetooth shadows (ShadowBluetoothAdapter,
 * ShadowBluetoothLeScanner, ShadowBluetoothDevice, ShadowBluetoothGatt).
 *
 * It advertises a scan record with the iGate service UUID (a complete 128-bit UUID field) and its
 * 15-character name at bytes 31..45, where BleManager reads it. Once the app connects it offers
 * that service with rx/tx and ctrRx/ctrTx characteristics (rx: readable + notify with a 0x2902
 * descriptor; tx: write without response), so discovery, the notification steps and bonding run
 * through the app's own IGateDevice and IGateHost. Like a real peer it notifies rx only once the
 * app has written rx's 0x2902 descriptor. A variant lacks the control pair, or fails the app's
 * first descriptor writes. Every frame the app writes to tx is recorded;
 * the aid answers each of the app's command frames (all but the app's 0x01 replies) with a
 * receipt frame {@code aa af 0d 0a 00 <command> 00..00}. Its own frames go out with send(); they
 * share FrameBuilder's layout with the device header {@code aa af}: header, command, data length,
 * data, sumCheck.
 *
 * Link events reach the app on the main looper, as they would from the Bluetooth stack, so the
 * caller idles the main looper after connecting, send() or disconnect().
 */
public class WalkingAid {

    public static final UUID SERVICE = UUID.fromString("721D12B9-3BBA-4D55-A71D-2C577FC2001D");
    /** rx and tx share this UUID and differ in their properties; ctrRx/ctrTx likewise. */
    private static final UUID DATA = UUID.fromString("803C3B1F-D300-1120-0530-33A62B7838C9");
    private static final UUID CONTROL = UUID.fromString("702C3B1F-5700-1120-0530-33A62B7838C9");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Exactly 15 characters: BleManager decodes bytes 31..45 of the scan record as the name. */
    public static final String NAME = "WalkingAid-0001";
    private static final String ADDRESS = "00:1A:7D:DA:71:13";

    private final BluetoothDevice device;
    private final Handler stack = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = new ArrayList<byte[]>();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic rx;
    private volatile BluetoothGattCharacteristic tx;
    private volatile boolean connected;
    private volatile boolean rxNotifying;
    private final boolean control;
    private int failingWrites;

    private WalkingAid(BluetoothDevice device, boolean control, int failingWrites) {
        this.device = device;
        this.control = control;
        this.failingWrites = failingWrites;
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /** Sets the phone up and starts advertising the aid. */
    public static WalkingAid install(Application app) {
        return install(app, true, 0);
    }

    /** An aid with or without the control characteristics that fails its first descriptor writes. */
    public static WalkingAid install(Application app, boolean control, int failingWrites) {
        BluetoothAdapter adapter = setUpPhone(app);
        WalkingAid aid = new WalkingAid(adapter.getRemoteDevice(ADDRESS), control, failingWrites);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(aid.device,
                ScanRecord.parseFromBytes(advertisement()), -60, SystemClock.elapsedRealtimeNanos()));
        return aid;
    }

    /**
     * A phone as the app needs it, with no aid nearby: BLE feature, adapter on, coarse location
     * granted, location on.
     */
    public static BluetoothAdapter setUpPhone(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /**
     * Connects the way a user does: installs the aid, starts BluettothConnectActivity, taps the aid
     * in its list and idles until the app reports it bonded.
     */
    public static WalkingAid connectThroughApp() {
        return connectThroughApp(install(RuntimeEnvironment.getApplication()));
    }

    public static WalkingAid connectThroughApp(WalkingAid aid) {
        BluettothConnectActivity activity = Robolectric.buildActivity(BluettothConnectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.scan_ble_device);
        for (int i = 0; i < list.getCount(); i++) {
            if (NAME.equals(((BluetoothParameters) list.getItemAtPosition(i)).getBluetoothName())) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        long end = System.currentTimeMillis() + 10000;
        while (!aid.bonded()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not bond with the walking aid in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return aid;
    }

    private boolean bonded() {
        return PreferenceStore.getInstance().getBooleanValue("bluetooth_is_connected")
                && SoldeNoApplication.getmIgate() != null
                && SoldeNoApplication.getmIgate().getConnectedDevices().contains(ADDRESS);
    }

    public String address() {
        return ADDRESS;
    }

    /** Frames the app wrote to tx, oldest first. */
    public List<byte[]> written() {
        synchronized (written) {
            return new ArrayList<byte[]>(written);
        }
    }

    public void clearWritten() {
        synchronized (written) {
            written.clear();
        }
    }

    /**
     * The app's command frames since the last call, as hex, after the main looper has run; its
     * 0x01 replies to the aid's own frames are left out.
     */
    public List<String> takeCommands() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> commands = new ArrayList<String>();
        for (byte[] frame : written()) {
            if (frame[2] != 0x01) {
                commands.add(HexUtils.bytesToHexString(frame));
            }
        }
        clearWritten();
        return commands;
    }

    /** The aid notifies this frame on rx; the app's callbacks run when the main looper idles. */
    public void send(final byte[] frame) {
        final byte[] value = frame.clone();
        stack.post(new Runnable() {
            @Override
            public void run() {
                if (connected && rxNotifying) {
                    rx.setValue(value);
                    shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx, value);
                }
            }
        });
    }

    /** The aid drops the link, as when it goes out of range. */
    public void disconnect() {
        stack.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    shadowOf(gatt).notifyDisconnection(ADDRESS);
                }
            }
        });
    }

    /** A frame of the aid's own: {@code aa af <command> <data length> <data> <sumCheck>}. */
    public static byte[] frame(int command, int... data) {
        byte[] bytes = new byte[data.length + 5];
        bytes[0] = (byte) 0xaa;
        bytes[1] = (byte) 0xaf;
        bytes[2] = (byte) command;
        bytes[3] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            bytes[4 + i] = (byte) data[i];
        }
        bytes[bytes.length - 1] = FrameBuilder.sumCheck(bytes, bytes.length - 1);
        return bytes;
    }

    /**
     * Flags, the service UUID (little-endian), manufacturer data (test company id 0xffff), then
     * the complete local name, whose 15 characters land on bytes 31..45; zero-padded to the 62
     * bytes of an advertisement plus scan response.
     */
    private static byte[] advertisement() {
        ByteBuffer record = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[]{0x02, 0x01, 0x06});
        record.put(new byte[]{0x11, 0x07});
        record.putLong(SERVICE.getLeastSignificantBits());
        record.putLong(SERVICE.getMostSignificantBits());
        record.put(new byte[]{0x07, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x00, 0x00, 0x00, 0x00});
        record.put(new byte[]{(byte) (NAME.length() + 1), 0x09});
        record.put(NAME.getBytes());
        return record.array();
    }

    /** A new GATT client from the app: offer the service and report the link up. */
    private void accept(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic newRx = notifying(DATA);
        BluetoothGattCharacteristic newTx = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic ctrRx = notifying(CONTROL);
        service.addCharacteristic(newRx);
        service.addCharacteristic(newTx);
        if (control) {
            service.addCharacteristic(ctrRx);
            service.addCharacteristic(new BluetoothGattCharacteristic(CONTROL,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(newRx);
        shadow.allowCharacteristicNotification(ctrRx);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        gatt = newGatt;
        rx = newRx;
        tx = newTx;
        stack.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(ADDRESS);
            }
        });
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** A frame from the app reached the aid: record it and answer a command with a receipt. */
    private void received(byte[] frame) {
        synchronized (written) {
            written.add(frame);
        }
        if (frame.length > 2 && frame[2] != 0x01) {
            send(frame(0x0d, 0x00, frame[2] & 0xff, 0, 0, 0, 0, 0, 0, 0, 0));
        }
    }

    /**
     * Sits between the shadow GATT and the app's callback: the aid sees the app's writes here and
     * follows the link state; everything is passed on to the app unchanged.
     */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g == gatt) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                rxNotifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c == tx) {
                received(Arrays.copyOf(c.getValue(), c.getValue().length));
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (failingWrites > 0) {
                failingWrites--;
                status = BluetoothGatt.GATT_FAILURE;
            } else if (status == BluetoothGatt.GATT_SUCCESS && d.getCharacteristic() == rx) {
                rxNotifying = true;
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
