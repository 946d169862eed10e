/*
 * Declares the listener that IGateHost uses to report host state changes and per-device events,
 * together with the host and device state enums it uses. Device callbacks name the device by its
 * address, except iGateDeviceReceivedCtr, which gets the BluetoothDevice itself.
 */
package cn.soltefen.ble;

import android.bluetooth.BluetoothDevice;

public interface iGateCallBacks {
	
	/**
	 * The PoweredOff, Unknown and two unsupported states come from the checks in initialize.
	 */
	public enum iGateHostState {
		iGateHostStateInit,
		iGateHostStatePoweredOff,
		iGateHostStateIdle,
		iGateHostStateSearching,
		iGateHostStateSearchStopped,
		iGateHostStateConnecting,
		iGateHostStateDisconnected,
		iGateHostStateUnknown,
		iGateHostStateBluetoothUnsupported,
		iGateHostStateBleUnsupported,
	}
	
	/**
	 * IGateHost returns Idle for found but unconnected addresses and Unknown for addresses it does
	 * not track.
	 */
	public enum iGateDeviceState {
		iGateDeviceStateUnknown,
		iGateDeviceStateIdle,
		iGateDeviceStateConnected,
		iGateDeviceStateBonded,
	}
	
	public void iGateHostDidUpdateState(iGateHostState state);
	
	public void iGateDeviceFound(String address, int rssi, byte[] scanRecord);
	public void iGateDeviceConnected(String address);
	/**
	 * Sent when notification setup fails; the host's iGateDeviceBondServiceContinue can then
	 * retry.
	 */
	public void iGateDeviceServiceBonding(String address);
	public void iGateDeviceServiceBonded(String address);
	public void iGateDeviceReceivedData(String address, byte[] data);
	public void iGateDeviceDisConnected(String address);
	public void iGateDeviceUpdateRssi(String address, int rssi);
	public void iGateDeviceTxPowerReport(String address, byte power);
	public void iGateDeviceLinkLossAlertLevelReport(String address, byte level);
	public void iGateDeviceReceivedCtr(BluetoothDevice device, byte[] data);
}
