package cn.soltefen.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Calls come from the GATT callback thread. onNotifyFailed may also come from the Timer thread, so
 * neither is the UI thread.
 */
interface DeviceCallbacks {
	void onNotifyReady(final BluetoothDevice device);
	void onNotifyFailed(final BluetoothDevice device);
	void onConnected(final BluetoothDevice device);
	void onRxData(final BluetoothDevice device, byte[] data);
	void onCtrRxData(final BluetoothDevice device, byte[] data);
	void onDisconnected(final BluetoothDevice device);
	void onRssiRead(final BluetoothDevice device, int rssi);
	void onAlertLevelRead(final BluetoothDevice device, byte level);
	void onTxPowerRead(final BluetoothDevice device, byte level);
}
