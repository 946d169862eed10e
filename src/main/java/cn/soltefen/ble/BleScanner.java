/*
 * Scans for Bluetooth LE devices and reports only those whose advertisement carries a complete
 * 128-bit UUID field equal to the configured uuid. A caller picks LollipopScanner, which uses
 * BluetoothLeScanner with a ScanCallback, or LegacyScanner, which uses
 * BluetoothAdapter.startLeScan with a LeScanCallback, then calls start and later stop. Both
 * subclasses walk the raw advertisement as length-type-data fields, rebuild the UUID from its
 * little-endian bytes and log what they see. On a match they pass the device, RSSI and raw record
 * to the shared DeviceFoundListener. start and stop both do nothing while the adapter is disabled.
 */
package cn.soltefen.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.UUID;

/**
 * BLE scanning
 * devices filtered by advertised 128-bit UUID
 */
abstract class BleScanner {

    /**
     * Shared with both subclasses: adapter gates and runs scans, uuid is the match target, and
     * listener receives matches.
     */
    BluetoothAdapter adapter = null;
    UUID uuid;
    DeviceFoundListener listener = null;

    /**
     * BleScanner constructor
     */
    public BleScanner(BluetoothAdapter adapter, UUID uuid,
                      DeviceFoundListener listener) {
        this.adapter = adapter;
        this.uuid = uuid;
        this.listener = listener;
    }

    /**
     * start scanning
     */
    public abstract void start();

    /**
     * stop scanning
     */
    public abstract void stop();


    /**
     * Lollipop BLE scan callback functions
     */
    static final class LollipopScanner extends BleScanner {

        /** callback when scan results are reported. */
        private ScanCallback scanCallback;

        private BluetoothLeScanner leScanner = null;


        /**
         * Builds the ScanCallback once, so start and stop hand the same instance to the platform;
         * stopScan needs that instance to end the scan that start began.
         */
        public LollipopScanner(BluetoothAdapter adapter, UUID uuid,
                               DeviceFoundListener listener) {
            super(adapter, uuid, listener);

            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {

                    // Raw advertisement bytes, parsed as fields of one length byte followed by
                    // that many bytes: a type byte, then data.
                    byte[] scanRecord = result.getScanRecord().getBytes();

                    boolean isIGate = false;
                    int pos = 0;
                    while (pos < scanRecord.length) {
                        int len = scanRecord[pos] & 0xff;
                        // A zero length marks the end of significant data, such as trailing
                        // padding, so parsing stops here.
                        if (len == 0) break;
                        // The field occupies pos..pos+len, so it only fits if pos+len is below the
                        // array length; for example, length 10, pos 5 and len 5 give 10, so the
                        // truncated field ends the loop.
                        if (pos + len >= scanRecord.length) break;

                        switch (scanRecord[pos + 1] & 0xff) {
                            case 0x07:  //complete 128-bit UUIDs
                                // A 128-bit UUID needs a type byte plus 16 data bytes, so len must
                                // be 17 or more; only the first UUID in the field is compared.
                                if (len < 17) break;
                                long msb = 0;
                                long lsb = 0;
                                StringBuffer sb = new StringBuffer();
                                for (int i = pos + 2; i < pos + 10; i++) {  //128 bit UUID stored in LSB MSB form
                                    // Byte i goes to bit (i-pos-2)*8, so the first data byte
                                    // becomes the lowest byte of lsb; data bytes 01 02 ... 08 give
                                    // lsb 0x0807060504030201.
                                    lsb |= ((long)(scanRecord[i] & 0xff)) << ((i - pos - 2)<<3);
                                    sb.append(String.format("%02x ", scanRecord[i]));
                                }
                                for (int i = pos + 10; i < pos + 18; i++) {
                                    // The next eight bytes fill msb the same way and form the
                                    // UUID's most significant half.
                                    msb |= ((long)(scanRecord[i] & 0xff)) << ((i - pos - 10)<<3);
                                    sb.append(String.format("%02x ", scanRecord[i]));
                                }
                                // The rebuilt UUID is compared with uuid below; compareTo returns
                                // 0 only when both msb and lsb are equal.
                                UUID scanUuid = new UUID(msb, lsb);

                                //check advertising UUID is iGate
                                if (scanUuid.compareTo(uuid) == 0) {
                                    Log.i("iGateScanner", "New device found " + sb);
                                    // The match is only recorded here, so the listener fires once
                                    // per advertisement even if several fields match.
                                    isIGate = true;
                                } else {
                                    Log.i("iGateScanner", "UUID is not iGate " + sb);
                                }
                                break;
                            case 0xFF:    //if manufacture data is required to filter devices, decode it here
                                // A manufacturer field needs a type byte, two company ID bytes and
                                // one data byte, so len of at least 4 keeps the read of pos+4
                                // inside the field.
                                if (len < 4) break;
                                Log.i("iGateScanner", String.format("vendor adv field found %02x , %x",
                                        scanRecord[pos+4], len));
                                if (scanRecord[pos+2] == 0x0a &&    //check company ID
                                        scanRecord[pos+3] == 0x00) {
                                }
                                break;
                            default:
                                Log.i("iGateScanner", String.format("adv type is %02x", scanRecord[pos+1]));
                                break;
                        }

                        // Skips the length byte plus len bytes to land on the next field's length
                        // byte.
                        pos += len + 1;
                    }

                    // Only results with a matching UUID field reach the listener; the full record
                    // is passed so the listener can read other fields itself.
                    if (isIGate) {
                        listener.iGateDeviceFound(result.getDevice(), result.getRssi(), scanRecord);
                    }
                }
            };
        }

        @Override
        public void start() {
            // start scanning if BT is on
            if (adapter.isEnabled()) {
                // The LE scanner is fetched on the first start while Bluetooth is on, then reused
                // by later starts and by stop.
                if (leScanner == null) {
                    leScanner = adapter.getBluetoothLeScanner();
                }
                leScanner.startScan(scanCallback);
            }
        }

        @Override
        public void stop() {
            // stop scanning if BT is enabled and a scan was started
            if (adapter.isEnabled() && leScanner != null) {
                // leScanner is non-null only after start has run with Bluetooth on, so calling
                // stop before any such start does nothing.
                leScanner.stopScan(scanCallback);
            }
        }
    }


    //Callback when a device scan result is available
    static final class LegacyScanner extends BleScanner {

        private BluetoothAdapter.LeScanCallback leScanCallback;

        /**
         * Parses and matches exactly as LollipopScanner does, but is driven by the adapter's
         * LeScanCallback, which supplies the device, RSSI and record as separate arguments.
         */
        public LegacyScanner(BluetoothAdapter adapter, UUID uuid,
                             DeviceFoundListener listener) {
            super(adapter, uuid, listener);

            leScanCallback = new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    boolean isIGate = false;
                    int pos = 0;
                    while (pos < scanRecord.length) {
                        int len = scanRecord[pos] & 0xff;
                        if (len == 0) break;
                        if (pos + len >= scanRecord.length) break;

                        switch (scanRecord[pos + 1] & 0xff) {
                            case 0x07:
                                if (len < 17) break;
                                long msb = 0;
                                long lsb = 0;
                                StringBuffer sb = new StringBuffer();
                                for (int i = pos + 2; i < pos + 10; i++) {  //128 bit UUID stored in LSB MSB form
                                    lsb |= ((long)(scanRecord[i] & 0xff)) << ((i - pos - 2)<<3);
                                    sb.append(String.format("%02x ", scanRecord[i]));
                                }
                                for (int i = pos + 10; i < pos + 18; i++) {
                                    msb |= ((long)(scanRecord[i] & 0xff)) << ((i - pos - 10)<<3);
                                    sb.append(String.format("%02x ", scanRecord[i]));
                                }
                                UUID scanUuid = new UUID(msb, lsb);

                                if (scanUuid.compareTo(uuid) == 0) {
                                    Log.i("iGateScanner", "New device found " + sb);
                                    isIGate = true;
                                } else {
                                    Log.i("iGateScanner", "UUID is not iGate " + sb);
                                }
                                break;
                            case 0xFF:    //if manufacture data is required to filter devices, decode it here
                                if (len < 4) break;
                                Log.i("iGateScanner", String.format("vendor adv field found %02x , %x",
                                        scanRecord[pos+4], len));
                                if (scanRecord[pos+2] == 0x0a &&    //check company ID
                                        scanRecord[pos+3] == 0x00) {
                                }
                                break;
                            default:
                                Log.i("iGateScanner", String.format("adv type is %02x", scanRecord[pos+1]));
                                break;
                        }

                        pos += len + 1;
                    }

                    if (isIGate) {
                        // Reports the device and RSSI from onLeScan's own arguments rather than
                        // from a ScanResult.
                        listener.iGateDeviceFound(device, rssi, scanRecord);
                    }
                }
            };

        }

        @Override
        public void start() {
            // start scanning if BT is on
            if (adapter.isEnabled()) {
                // The same leScanCallback instance must be handed to stopLeScan for this scan to
                // end.
                adapter.startLeScan(leScanCallback);
            }
        }

        @Override
        public void stop() {
            // stop scanning if BT is on
            if (adapter.isEnabled()) {
                // If Bluetooth was turned off after start, this call is skipped and stop does
                // nothing.
                adapter.stopLeScan(leScanCallback);
            }
        }

    }


    /**
     * A callback interface called when a device is found.
     */
    public interface DeviceFoundListener {

        /**
         * called when a valid iGate device is discovered.
         *
         * @param device BluetoothDevice discovered
         * @param rssi int signal strength
         * @param scanRecord byte[] raw data of scan result
         */
        void iGateDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
    }
}
