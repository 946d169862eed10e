/*
 * Runs one Bluetooth LE host session: it checks that Bluetooth, BLE and a powered adapter are
 * available, scans for devices advertising a given service UUID, wraps each found or requested
 * device in an IGateDevice, and forwards every device event to an iGateCallBacks listener keyed by
 * address. Devices enter connectingDevices from scan results or explicit connect requests, and
 * move into connectedDevices when deviceListener reports a connection. Nearly every per-device
 * command only acts on entries in connectedDevices. initialize must succeed first, because
 * startScanning does nothing until initialized is set and stopScanning relies on the scanner that
 * startScanning creates. Each host state change goes through setState, which always notifies the
 * listener.
 */
package cn.soltefen.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import cn.soltefen.ble.iGateCallBacks.iGateDeviceState;
import cn.soltefen.ble.iGateCallBacks.iGateHostState;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class IGateHost {
	
	private Context context = null;
	
	/**
	 * Handed to every IGateDevice this host creates; it stays true unless the four-argument
	 * constructor sets it otherwise.
	 */
	private boolean notifyOnBond = true;
	
	private iGateCallBacks callbacks = null;
	
	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter bluetoothAdapter = null;
	
	private BleScanner scanner = null;
	
	/**
	 * Set by startScanning; when true, the first newly found device ends the scan and is connected
	 * straight away.
	 */
	private boolean autoConnect = false;
	
	private boolean timeoutEnabled = false;
	
	private UUID serviceUuid;
	
	/**
	 * Non-null only while a timed scan's timeout is pending; it is cancelled and nulled when any
	 * device is found or a new scan begins.
	 */
	Timer scanTimer;
	
	/**
	 * Keyed by device address and cleared at the start of every scan, so each advertiser counts as
	 * new in each scan.
	 */
	private Map<String, IGateDevice> connectingDevices = new HashMap<String, IGateDevice>();
	/**
	 * Holds devices reported connected by deviceListener or restored by initialize from the
	 * system's existing GATT connections.
	 */
	private Map<String, IGateDevice> connectedDevices = new HashMap<String, IGateDevice>();
	private iGateHostState state = iGateHostState.iGateHostStateInit;
	
	
	/**
	 * Set by iGateDeviceDisconnect and cleared by iGateDeviceConnect; it decides whether losing
	 * the last connection reports Disconnected or Idle.
	 */
	boolean userDisconnecting = false;
	
	
	/**
	 * Runs once, 5000 ms after a timed scan starts, on the Timer's own thread rather than the
	 * caller's thread.
	 */
	final class ScanTimeoutTask extends TimerTask
	{
		private IGateHost host;
		ScanTimeoutTask() {
			super();
			
			host = IGateHost.this;
		}
		
		@Override
		public void run() {
			Log.i("iGate", "scan timer 5s");
			// The scan is stopped only if still searching, because another path may already have
			// stopped it.
			if(host.state == iGateHostState.iGateHostStateSearching)
				host.scanner.stop();
			
			// The adapter is disabled whatever the state was, and clearing initialized makes
			// startScanning a no-op until initialize succeeds again.
			host.bluetoothAdapter.disable();
			host.initialized = false;
			
		}
		
	}
	
	private ScanTimeoutTask scanTimeout;
	
	/**
	 * Set only when initialize finds the adapter present, BLE supported and the adapter enabled.
	 */
	private boolean initialized = false;
	
	public IGateHost(Context c, UUID serviceUuid, iGateCallBacks cb) {
		context = c;
		callbacks = cb;
		this.serviceUuid = serviceUuid;
		notifyOnBond = true;
	}
	
	public IGateHost(Context c, UUID serviceUuid, iGateCallBacks cb, boolean notifyOnBond) {
		context = c;
		callbacks = cb;
		this.serviceUuid = serviceUuid;
		this.notifyOnBond = notifyOnBond;
	}
	
	static {
		new Handler();
	}
	
	/**
	 * The listener is notified on every call, even when the new state equals the old one.
	 */
	private void setState(iGateHostState s) {
		state = s;
		callbacks.iGateHostDidUpdateState(state);
	}
	
	private DeviceFoundHandler scanCallback = new DeviceFoundHandler();
	
	private DeviceCallbacks deviceListener =  new DeviceCallbacks() {

		@Override
		public void onConnected(BluetoothDevice device) {
			Log.i("iGate", String.format("connected device's name is %s", device.getName()));
			
			// Only the first connection of an address is recorded, and the stored IGateDevice is
			// the one created for that address in connectingDevices.
			if(!connectedDevices.containsKey(device.getAddress())) {
				connectedDevices.put(device.getAddress(), connectingDevices.get(device.getAddress()));
			}
			callbacks.iGateDeviceConnected(device.getAddress());
		}

		@Override
		public void onDisconnected(BluetoothDevice device) {
			// When the last connected device drops, userDisconnecting picks the host state; the
			// per-device callback fires after the state change.
			connectedDevices.remove(device.getAddress());
			if(connectedDevices.isEmpty())
			{
				if(userDisconnecting)
					setState(iGateHostState.iGateHostStateDisconnected);
				else
					setState(iGateHostState.iGateHostStateIdle);
			}
			callbacks.iGateDeviceDisConnected(device.getAddress());
		}

		@Override
		public void onNotifyFailed(BluetoothDevice device) {
			// A failed notification setup is reported as still bonding, while onNotifyReady
			// reports bonded.
			callbacks.iGateDeviceServiceBonding(device.getAddress());
			
		}

		@Override
		public void onNotifyReady(BluetoothDevice device) {
			
			callbacks.iGateDeviceServiceBonded(device.getAddress());
		}

		@Override
		public void onRxData(BluetoothDevice device, byte[] value) {
			callbacks.iGateDeviceReceivedData(device.getAddress(), value);
		}

		@Override
		public void onRssiRead(BluetoothDevice device, int rssi) {
			callbacks.iGateDeviceUpdateRssi(device.getAddress(), rssi);
		}
		
		@Override
		public void onTxPowerRead(BluetoothDevice device, byte level) {
			callbacks.iGateDeviceTxPowerReport(device.getAddress(), level);
		}

		@Override
		public void onAlertLevelRead(BluetoothDevice device, byte level) {
			callbacks.iGateDeviceLinkLossAlertLevelReport(device.getAddress(), level);
		}

		@Override
		public void onCtrRxData(BluetoothDevice device, byte[] value) {
			callbacks.iGateDeviceReceivedCtr(device, value);
		}
	};
	
	final private class DeviceFoundHandler implements BleScanner.DeviceFoundListener {

		private IGateHost host;
		
		private DeviceFoundHandler() {
			host = IGateHost.this;
		}
		@Override
		public void iGateDeviceFound(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Any scan result ends the pending timeout, so a timed scan that finds a device never
			// disables the adapter.
			if(host.scanTimer != null) {
				host.scanTimer.cancel();
				host.scanTimer = null;
			}
			// Repeated advertisements from an address already seen in this scan are ignored,
			// giving one found callback per address per scan.
			if(!host.connectingDevices.containsKey(device.getAddress())) {
				IGateDevice connectTo = new IGateDevice(host.context, host.serviceUuid, device, host.autoConnect, host.deviceListener, host.notifyOnBond);
				connectingDevices.put(device.getAddress(), connectTo);
				host.callbacks.iGateDeviceFound(device.getAddress(), rssi, scanRecord);
				// The first new device wins: stopScanning reports SearchStopped, then the connect
				// starts and the state becomes Connecting.
				if(host.autoConnect) {
					host.stopScanning();
					connectTo.connect();
					host.setState(iGateHostState.iGateHostStateConnecting);
				}
			}
		}
		
	}
	
	/**
	 * True only means the address is connected and service discovery was requested, not that
	 * discovery succeeded.
	 */
	public boolean iGateDeviceBondService(String address) {
		if(connectedDevices.containsKey(address)) {
			Log.i("iGate", "bond service ");
			connectedDevices.get(address).discoverServices();
			return true;
		}
		return false;
	}
	
	public boolean iGateDeviceBondServiceContinue(String address) {
		if(connectedDevices.containsKey(address)) {
			Log.i("iGate", "continue bonding service ");
			connectedDevices.get(address).retryNotify();
			return true;
		}
		return false;
	}
	
	/**
	 * Connected devices report their own state; an address that was only found or requested
	 * reports Idle; any other address reports Unknown.
	 */
	public iGateDeviceState iGateDeviceGetState(String address) {
		
		if(connectedDevices.containsKey(address)) {
			return connectedDevices.get(address).getState();
		}
		else if(connectingDevices.containsKey(address))
			return iGateDeviceState.iGateDeviceStateIdle;
		
		return iGateDeviceState.iGateDeviceStateUnknown;
	}
	
	/**
	 * Needs bluetoothAdapter, which only initialize sets.
	 */
	public void enableBluetoothAdapter() {
		if(!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
	}
	
	/**
	 * The checks run in order (manager, adapter, BLE feature, enabled), and the first failure sets
	 * its state; a missing manager returns at once, the other failures return false at the end.
	 */
	public boolean initialize(boolean autoConnect, Set<String> connectedDevices) {
		if(bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if(bluetoothManager == null)
			{
				setState(iGateHostState.iGateHostStateBluetoothUnsupported);
				return false;
			}
		}
		if(bluetoothAdapter == null)
			bluetoothAdapter = bluetoothManager.getAdapter();
		if(bluetoothAdapter == null)
			setState(iGateHostState.iGateHostStateUnknown);
		else if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			setState(iGateHostState.iGateHostStateBleUnsupported);
		else if(!bluetoothAdapter.isEnabled())
			setState(iGateHostState.iGateHostStatePoweredOff);
		else
		{
			initialized = true;
			
			// Addresses from the caller's set that the system already has GATT connections to are
			// re-wrapped using the autoConnect field, not the parameter.
			if(connectedDevices != null) {
				for(BluetoothDevice device: bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)) {
					if(connectedDevices.contains(device.getAddress()))
					{
						if(!this.connectedDevices.containsKey(device.getAddress())) {
							Log.i("iGate", device.getAddress() + " connect back");
							IGateDevice d = new IGateDevice(context, serviceUuid, device, this.autoConnect, deviceListener, notifyOnBond);
							this.connectedDevices.put(device.getAddress(), d);
							callbacks.iGateDeviceConnected(device.getAddress());
						}
					}
				}
			}
			
			
			// If any tracked device is still GATT-connected, it is reported bonded and neither a
			// scan nor the Idle state follows; for example, one restored device that is still
			// connected leaves the host state unchanged.
			boolean connected = false;
			for(Map.Entry<String, IGateDevice> e: this.connectedDevices.entrySet()) {
				IGateDevice d = e.getValue();
				if(bluetoothManager.getConnectionState(d.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
					Log.i("iGate", e.getKey() + " already connected");
					connected = true;
					callbacks.iGateDeviceServiceBonded(d.getDevice().getAddress());
				}
			}
			if(!connected) {
				if(autoConnect)
					startScanning(autoConnect);
				else
					setState(iGateHostState.iGateHostStateIdle);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Same checks as the overload above, but nothing is restored from the system, so only devices
	 * already tracked from earlier use are checked.
	 */
	public boolean initialize(boolean autoConnect) {
		if(bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if(bluetoothManager == null)
			{
				setState(iGateHostState.iGateHostStateBluetoothUnsupported);
				return false;
			}
		}
		if(bluetoothAdapter == null)
			bluetoothAdapter = bluetoothManager.getAdapter();
		if(bluetoothAdapter == null)
			setState(iGateHostState.iGateHostStateUnknown);
		else if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			setState(iGateHostState.iGateHostStateBleUnsupported);
		else if(!bluetoothAdapter.isEnabled())
			setState(iGateHostState.iGateHostStatePoweredOff);
		else
		{
			initialized = true;
			boolean connected = false;
			for(Map.Entry<String, IGateDevice> e: this.connectedDevices.entrySet()) {
				IGateDevice d = e.getValue();
				if(bluetoothManager.getConnectionState(d.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
					Log.i("iGate", e.getKey() + " already connected");
					connected = true;
					callbacks.iGateDeviceServiceBonded(d.getDevice().getAddress());
				}
			}
			if(!connected) {
				if(autoConnect)
					startScanning(autoConnect);
				else
					setState(iGateHostState.iGateHostStateIdle);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The scanner type is chosen once per host by API level and then reused by later scans.
	 */
	public void startScanning(boolean autoConnect) {
		if(initialized) {
			// A new scan ends the timeout of an earlier timed scan.
			if(scanTimer != null) {
				scanTimer.cancel();
				scanTimer = null;
			}
			connectingDevices.clear();
			this.autoConnect = autoConnect;
			if(scanner == null)
				scanner = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
						? new BleScanner.LegacyScanner(bluetoothAdapter, serviceUuid, scanCallback)
						: new BleScanner.LollipopScanner(bluetoothAdapter, serviceUuid, scanCallback);
			scanner.start();
			
			setState(iGateHostState.iGateHostStateSearching);
		}
	}
	
	/**
	 * The 5000 ms timeout is armed only when timeoutEnabled is true.
	 */
	public void startScanning(boolean autoConnect, boolean timeoutEnabled) {
		if(initialized == false) {
			return;
		}
		
		this.timeoutEnabled = timeoutEnabled;
		if(this.timeoutEnabled == false) {
			startScanning(autoConnect);
		}
		else {
			// startScanning has already ended any earlier timeout, so only this one is pending.
			startScanning(autoConnect);
			scanTimer = new Timer();
			scanTimeout = new ScanTimeoutTask();
			scanTimer.schedule(scanTimeout, 5000);
		}
		
	}
	
	/**
	 * Needs a scanner created by an earlier startScanning call.
	 */
	public void stopScanning() {
		scanner.stop();
		setState(iGateHostState.iGateHostStateSearchStopped);
	}
	
	/**
	 * Always returns true; it reuses the device from a scan when one exists, or else builds one
	 * from the address through getRemoteDevice.
	 */
	public boolean iGateDeviceConnect(String address) {
		if(connectingDevices.containsKey(address)) {
			connectingDevices.get(address).connect();
			userDisconnecting = false;
		}
		else {
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			IGateDevice connectTo = new IGateDevice(context, serviceUuid, device, autoConnect, deviceListener, notifyOnBond);
			connectingDevices.put(address, connectTo);
			connectTo.connect();
			userDisconnecting = false;
		}
		return true;
	}
	
	public void iGateDeviceDisconnect(String address) {
		// The flag is set even when the address is not connected.
		userDisconnecting = true;
		if(connectedDevices.containsKey(address)) {
			connectedDevices.get(address).disconnect();
		}
	}
	
	public Set<String> getConnectedDevices() {
		// HashMap.keySet is a live view, so it changes as devices connect and disconnect.
		return connectedDevices.keySet();
	}
	
	public iGateHostState getIGateState() {
		return state;
	}
	
	public String iGateDeviceGetName(String address) {
		if(connectedDevices.containsKey(address))
			return connectedDevices.get(address).getName();
		return null;
	}
	
	/**
	 * Returns the device's own boolean result; the reading itself arrives later through onRssiRead
	 * and iGateDeviceUpdateRssi.
	 */
	public boolean iGateDeviceGetRemoteRssi(String address) {
		if(connectedDevices.containsKey(address))
			return connectedDevices.get(address).readRssi();
		return false;
	}
	
	public boolean iGateDeviceGetTxPower(String address) {
		if(connectedDevices.containsKey(address))
			return connectedDevices.get(address).readTxPower();
		return false;
	}
	
	public boolean iGateDeviceSetLinklossAlertLevel(String address, byte level) {
		Log.i("iGate", "setLinklossAlertLevel");
		if(connectedDevices.containsKey(address))
			return connectedDevices.get(address).writeLinkLossLevel(level);
		return false;
	}
	
	public boolean iGateDeviceGetLinklossAlertLevel(String address) {
		Log.i("iGate", "getLinklossAlertLevel");
		if(connectedDevices.containsKey(address))
			return connectedDevices.get(address).readLinkLossAlertLevel();
		return false;
	}
	
	public boolean iGateDeviceSetImmediateAlertLevel(String address, byte level) {
		Log.i("iGate", "setImmediateAlertLevel");
		if(connectedDevices.containsKey(address))
			return connectedDevices.get(address).writeImmAlert(level);
		return false;
	}
	
	/**
	 * The pair state reaches only connected devices; for any other address it is just logged.
	 */
	public void iGateDeviceSetPairState(String address, boolean paired) {
		if(connectedDevices.containsKey(address)) {
			connectedDevices.get(address).onRepairChanged(paired);
		}
		else
			Log.i("iGate", "set pair for disconnect device?");
	}
	
	/**
	 * True means the data was handed to writeTx, not that the device received it.
	 */
	public boolean iGateDeviceSendData(String address, byte[] data) {
		if(connectedDevices.containsKey(address)) {
			connectedDevices.get(address).writeTx(data);
			return true;
		}
		return false;
	}
	
	public boolean iGateDeviceSendCtr(String address, byte[] data) {
		if(connectedDevices.containsKey(address)) {
			connectedDevices.get(address).writeCtrTx(data);
			return true;
		}
		return false;
	}
	
}
