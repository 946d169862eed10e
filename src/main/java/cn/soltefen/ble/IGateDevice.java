/*
 * Manages one Bluetooth LE device's GATT connection: it connects, finds the data, control, alert
 * and transmit power characteristics, turns on notifications one characteristic at a time, and
 * reports every event through DeviceCallbacks. Control runs from connect() through
 * onConnectionStateChange and service discovery to scheduleNotifyTask. NotifyTask then calls
 * onNotifyFailed, the owner answers with retryNotify, and enableNextNotification starts a
 * descriptor write whose completion in onDescriptorWrite moves on to the next step. notifyStep,
 * the characteristic fields and the timer are shared by the GATT callback thread, the Timer thread
 * and the owner's calls, with no locking.
 */
package cn.soltefen.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

final class IGateDevice {
	//region private variables
	private List<BluetoothGattService> services;
	/**
	 * Holds the Timer for the single pending NotifyTask. It is replaced on each schedule, and
	 * cancelled and set to null on disconnect so a late task cannot report a failure after the
	 * link is gone.
	 */
	private Timer timer;
	private NotifyTask notifyTask;
	private Context context;
	private UUID serviceUuid;
	/**
	 * Lets the anonymous GATT callback and NotifyTask reach this instance's fields and methods.
	 */
	private IGateDevice self = this;
	/**
	 * When true, notifications are started through the delayed timer path and the bond checks in
	 * retryNotify. When false, discovery reports onNotifyFailed at once and retryNotify goes
	 * straight to the next step.
	 */
	private boolean notifyOnBond = true;

	private DeviceCallbacks callbacks;
	private BluetoothDevice device = null;
	private BluetoothGatt gatt = null;
	private boolean discoverOnConnect = false;
	/**
	 * Set once the device is seen as bonded; onRepairChanged reads it to decide whether rx must be
	 * present before notifications start.
	 */
	private boolean repaired = false;
	/**
	 * Moves from Idle to Connected on connect, to Bonded after the first successful descriptor
	 * write, and back to Idle on disconnect.
	 */
	private iGateCallBacks.iGateDeviceState state= iGateCallBacks.iGateDeviceState.iGateDeviceStateIdle;

	/**
	 * Filled during service discovery and cleared on every connect and disconnect, because
	 * characteristic objects from an earlier connection are not reused.
	 */
	private BluetoothGattCharacteristic rxCharacteristic = null;
	private BluetoothGattCharacteristic txCharacteristic = null;
	private BluetoothGattCharacteristic ctrRxCharacteristic = null;
	private BluetoothGattCharacteristic ctrTxCharacteristic = null;
	private BluetoothGattCharacteristic immAlertCharacteristic = null;
	private BluetoothGattCharacteristic linkLossCharacteristic = null;
	private BluetoothGattCharacteristic txPowerCharacteristic = null;

	/**
	 * Position in the notification sequence: 0 is rx, 1 is ctrRx, and any higher value means
	 * ready. Only a successful descriptor write increments it.
	 */
	private int notifyStep = 0;
	/**
	 * Counts retryNotify calls since the last connect or disconnect; the pre-Lollipop unbonded
	 * path reschedules while it is at most 10.
	 */
	private int notifyRetries = 0;
	//endregion

	//region private functions
	private void enableNotification(BluetoothGattCharacteristic c, boolean enabled) {
		// Notification is enabled locally first, then remotely by writing
		// ENABLE_NOTIFICATION_VALUE to the descriptor; the write's result arrives in
		// onDescriptorWrite. If the characteristic has no such descriptor, no write is made and
		// this step gets no callback.
		Log.i("iGateDevice","set notify");
		if(!gatt.setCharacteristicNotification(c, true)) {
			Log.i("iGateDevice","Seting proper notification status for characteristic failed!");
		}

		BluetoothGattDescriptor clientConfig = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if(clientConfig != null) {
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(clientConfig);
		}
	}

	private void enableNextNotification() {
		// Example: at step 0 rx is enabled; after its write succeeds, step 1 enables ctrRx if it
		// exists, otherwise falls into default and calls onNotifyReady; after ctrRx succeeds, step
		// 2 reaches default.
		switch (notifyStep) {
			case 0:
				enableNotification(rxCharacteristic, true);
				break;
			case 1:
				// A device without the control characteristic is ready once rx notifies.
				if (ctrRxCharacteristic != null) {
					enableNotification(ctrRxCharacteristic, true);
					break;
				}
			default:
				callbacks.onNotifyReady(device);
				break;
		}
	}

	/**
	 * Cancels any pending task so that only one onNotifyFailed is ever queued. A cancelled Timer
	 * cannot be reused, so a new Timer is created each time.
	 */
	private void scheduleNotifyTask() {
		// Cancelling the old timer drops its pending task, so only one failure report is ever
		// queued.
		if(timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		notifyTask = this.new NotifyTask();
		// The 500 ms delay gives the link time before the owner is asked to retry.
		timer.schedule(notifyTask, 500);
	}

	/**
	 * Runs on the Timer thread, 500 ms after it is scheduled, not on the GATT callback thread. It
	 * tells the owner that notifications are not on yet, so the owner goes on with retryNotify.
	 */
	final class NotifyTask extends TimerTask {
		/**
		 * Captured when the task is created, so run() reports through the instance that scheduled
		 * it.
		 */
		private IGateDevice owner = self;
		NotifyTask() {
			super();
		}

		@Override
		public final void run() {
			owner.callbacks.onNotifyFailed(device);
		}
	}
	//endregion

	//region Constructor
	public IGateDevice(Context context, UUID serviceUuid, BluetoothDevice device, boolean discoverOnConnect, DeviceCallbacks callbacks, boolean notifyOnBond){
		// Nothing connects here; gatt stays null until connect() or discoverServices().
		this.context = context;
		this.device = device;
		this.callbacks = callbacks;
		this.serviceUuid = serviceUuid;
		this.discoverOnConnect = discoverOnConnect;
		this.notifyStep = 0;
		this.notifyOnBond = notifyOnBond;
		this.rxCharacteristic = null;
		this.ctrRxCharacteristic = null;
	}
	//endregion

	//region get/set properties
	public final iGateCallBacks.iGateDeviceState getState() {
		return this.state;
	}
	//endregion

	//region Callbacks
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Old characteristics are cleared and counters reset before onConnected is called, so
			// the owner never sees stale handles; discovery starts last, and only if
			// discoverOnConnect is set, otherwise the owner must call discoverServices().
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if(self.rxCharacteristic != null) {
					self.gatt.setCharacteristicNotification(self.rxCharacteristic, false);
					self.rxCharacteristic = null;
				}
				self.txCharacteristic = null;
				if(self.ctrRxCharacteristic != null) {
					self.gatt.setCharacteristicNotification(self.ctrRxCharacteristic, false);
					self.ctrRxCharacteristic = null;
				}
				self.ctrTxCharacteristic = null;

				self.immAlertCharacteristic = null;
				self.linkLossCharacteristic = null;
				self.txPowerCharacteristic = null;

				self.notifyStep = 0;
				self.notifyRetries = 0;
				self.state = iGateCallBacks.iGateDeviceState.iGateDeviceStateConnected;
				self.callbacks.onConnected(self.device);
				if(self.discoverOnConnect) {
					self.gatt.discoverServices();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The timer is cancelled before gatt is closed, so no NotifyTask fires for a
				// closed link. Setting gatt to null makes the next connect() open a new connection
				// through connectGatt instead of reusing this one.
				self.notifyStep = 0;
				if(self.rxCharacteristic != null) {
					self.gatt.setCharacteristicNotification(self.rxCharacteristic, false);
					self.rxCharacteristic = null;
				}
				self.txCharacteristic = null;
				if(self.ctrRxCharacteristic != null) {
					self.gatt.setCharacteristicNotification(self.ctrRxCharacteristic, false);
					self.ctrRxCharacteristic = null;
				}
				self.ctrTxCharacteristic = null;

				self.immAlertCharacteristic = null;
				self.linkLossCharacteristic = null;
				self.txPowerCharacteristic = null;

				self.notifyStep = 0;
				self.notifyRetries = 0;
				if(self.timer != null) {
					self.timer.cancel();
					self.timer = null;
				}

				if(self.gatt != null) {
					self.gatt.close();
					self.gatt = null;
				}
				self.state = iGateCallBacks.iGateDeviceState.iGateDeviceStateIdle;
				self.callbacks.onDisconnected(self.device);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.i("iGateDevice","service discovered done");
			// A failed discovery does nothing more: no characteristics, no timer and no callback.
			if (status == BluetoothGatt.GATT_SUCCESS) {

				if (services != null && services.size() > 0) {
					services.clear();
				}
				if (self.gatt != null) {
					services = self.gatt.getServices();
				}

				// In the matching service, each of three fixed UUIDs marks a data characteristic
				// and three others a control one. A readable one becomes the receive side and a
				// write-without-response one the send side; read is checked first, so a
				// characteristic with both becomes receive.
				for (BluetoothGattService s : services) {
					if(s.getUuid().equals(serviceUuid)) {
						List<BluetoothGattCharacteristic> chars = s.getCharacteristics();
						for(BluetoothGattCharacteristic c : chars) {
							if(c.getUuid().equals(UUID.fromString("00002a4d-0000-1000-8000-00805f9b34fb")) ||
									c.getUuid().equals(UUID.fromString("81eb77bd-89b8-4494-8a09-7f83d986ddc7")) ||
									c.getUuid().equals(UUID.fromString("803C3B1F-D300-1120-0530-33A62B7838C9"))) {
								if((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
									self.rxCharacteristic = c;
									Log.i("iGateDevice","Rx char found");
								} else if((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
									self.txCharacteristic = c;
									// Writes on the send sides are set to no-response once here,
									// so writeTx and writeCtrTx need not set it again.
									self.txCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
									Log.i("iGateDevice","Tx char found");
								}
							} else if(c.getUuid().equals(UUID.fromString("00002a4f-0000-1000-8000-00805f9b34fb")) ||
									c.getUuid().equals(UUID.fromString("6c1cef07-3377-410e-b231-47f76c5a39e1")) ||
									c.getUuid().equals(UUID.fromString("702C3B1F-5700-1120-0530-33A62B7838C9"))) {
								if((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
									self.ctrRxCharacteristic = c;
									Log.i("iGateDevice","CtrRx char found");
								} else if((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
									self.ctrTxCharacteristic = c;
									self.ctrTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
									Log.i("iGateDevice","CtrTx char found");
								}
							}
						}
					} else if (s.getUuid().equals(UUID.fromString("00001802-0000-1000-8000-00805F9B34FB"))) {
						List<BluetoothGattCharacteristic> chars = s.getCharacteristics();
						for(BluetoothGattCharacteristic c : chars) {
							// The same characteristic UUID is matched in two services: here it
							// must allow write without response and is stored as the immediate
							// alert; in the next service it must allow write and is stored as link
							// loss.
							if(c.getUuid().equals(UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb"))) {
								if((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
									self.immAlertCharacteristic = c;
									Log.i("iGateDevice","Imm alert char found");
								}
							}
						}
					} else if (s.getUuid().equals(UUID.fromString("00001803-0000-1000-8000-00805F9B34FB"))) {
						List<BluetoothGattCharacteristic> chars = s.getCharacteristics();
						for(BluetoothGattCharacteristic c : chars) {
							if(c.getUuid().equals(UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb"))) {
								if((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
									self.linkLossCharacteristic = c;
									Log.i("iGateDevice", "link loss alert char found");
								}
							}
						}
					} else if (s.getUuid().equals(UUID.fromString("00001804-0000-1000-8000-00805F9B34FB"))) {
						List<BluetoothGattCharacteristic> chars = s.getCharacteristics();
						for(BluetoothGattCharacteristic c : chars) {
							if(c.getUuid().equals(UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb"))) {
								if((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
									self.txPowerCharacteristic = c;
									Log.i("iGateDevice", "tx power char found");
								}
							}
						}
					}
				}

				// When notifyOnBond is false, the owner is told at once that notifications are not
				// on, and turns them on through retryNotify. On Lollipop and later, a missing rx
				// characteristic ends the connection.
				if(self.notifyOnBond) {
					// On Lollipop and later, a missing rx ends the connection and nothing is
					// scheduled; the check runs only while notifyStep is still 0.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if(self.notifyStep == 0) {
							if(self.rxCharacteristic != null) {
								Log.i("iGateDevice","set notify for lolli");
								self.scheduleNotifyTask();
							} else {
								Log.i("iGateDevice","no igate service discovered");
								self.disconnect();
							}
						}
					} else if(self.device.getBondState() == BluetoothDevice.BOND_BONDED) {
						self.repaired = true;
						if(self.notifyStep == 0) {
							self.scheduleNotifyTask();
						}
					} else {
						self.scheduleNotifyTask();
					}
				} else {
					// Reported on the GATT callback thread, not the Timer thread.
					self.callbacks.onNotifyFailed(self.device);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic c, int status) {
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The RSSI is passed on whatever the status is.
			self.callbacks.onRssiRead(self.device, rssi);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
									  BluetoothGattDescriptor d, int status) {
			// Every successful descriptor write marks the device bonded and moves to the next
			// characteristic in the sequence; a failed one is reported, and the owner retries it.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				self.state = iGateCallBacks.iGateDeviceState.iGateDeviceStateBonded;
				// Example: rx write succeeds at step 0, step becomes 1 and ctrRx is enabled; its
				// success makes step 2 and onNotifyReady fires.
				self.notifyStep++;
				self.enableNextNotification();
			} else {
				Log.i("iGateDevice",String.format("set notification not success %d", status));
				// notifyStep is left unchanged, so the owner's retryNotify repeats the same step.
				self.callbacks.onNotifyFailed(self.device);
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] data = descriptor.getValue();
				// The bytes 1 then 0 mean notifications are already on, so the sequence continues
				// without moving notifyStep; any other value only logs and nothing moves on.
				if (data[0] == 1 && data[1] == 0) {
					Log.i("iGateDevice", "notification set to true, bond existed");
					self.enableNextNotification();
				} else {
					//create bond when the device does not exist in remote device's bond list
					Log.i("iGateDevice", "create bond when the device does not exist in remote device's bond list");
				}
			} else {
				//just disconnect
				Log.i("iGateDevice", "can not read descriptor, just disconnect");
				self.disconnect();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic c) {
			byte[] value = c.getValue();
			// Matched by object identity against the stored characteristics; changes on any other
			// characteristic are dropped.
			if (c == self.rxCharacteristic) {
				self.callbacks.onRxData(self.device, value);
			} else if (c == self.ctrRxCharacteristic) {
				self.callbacks.onCtrRxData(self.device, value);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic c, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] value = c.getValue();
				// Only the first byte of the value is passed on; failed reads are ignored.
				if(c.getUuid().equals(UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb"))) {
					self.callbacks.onAlertLevelRead(self.device, value[0]);
				} else if (c.getUuid().equals(UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb"))) {
					self.callbacks.onTxPowerRead(self.device, value[0]);
				}
			}
		}
	};
	

	//endregion
	
	//region public functions
	public final BluetoothDevice getDevice() {
		return device;
	}
	
	/**
	 * A false argument does nothing. If the device was already known as repaired, the sequence
	 * starts at step 0 without checking rx; otherwise the flag is stored and the sequence starts
	 * only if rx was found.
	 */
	public final void onRepairChanged(boolean repaired) {
		if(repaired) {
			if(self.repaired) {
				Log.i("iGateDevice", "key miss and re-pair happened");
				if(notifyStep == 0) {
					enableNextNotification();
				}
			} else {
				self.repaired = repaired;
				if(rxCharacteristic != null) {
					if(notifyStep == 0) {
						enableNextNotification();
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing when the characteristic was not found or there is no connection; the result of
	 * the write request is not returned.
	 */
	public final void writeTx(byte[] data) {
		if(txCharacteristic != null && gatt != null) {
			txCharacteristic.setValue(data);
			gatt.writeCharacteristic(txCharacteristic);
		}
	}

	/**
	 * Returns false when the characteristic is missing or there is no connection; otherwise
	 * returns whether the write request was accepted.
	 */
	public final boolean writeLinkLossLevel(byte data) {
		if(linkLossCharacteristic != null && gatt != null) {
			byte[] d = new byte[1];
			d[0] = data;
			linkLossCharacteristic.setValue(d);
			return gatt.writeCharacteristic(linkLossCharacteristic);
		}
		return false;
	}

	public final boolean writeImmAlert(byte data) {
		if(immAlertCharacteristic != null && gatt != null) {
			byte[] d = new byte[1];
			d[0] = data;
			immAlertCharacteristic.setValue(d);
			return gatt.writeCharacteristic(immAlertCharacteristic);
		}
		return false;
	}

	/**
	 * Same rules as writeTx, but on the control send characteristic.
	 */
	public final void writeCtrTx(byte[] data) {
		if(ctrTxCharacteristic != null && gatt != null) {
			ctrTxCharacteristic.setValue(data);
			gatt.writeCharacteristic(ctrTxCharacteristic);
		}
	}
	
	/**
	 * An existing gatt is reconnected and its result returned; otherwise a new connection is
	 * opened without auto-connect and true is returned.
	 */
	public final boolean connect() {
		if(gatt != null) {
			return gatt.connect();
		} else {
			gatt = device.connectGatt(context, false, gattCallback);
			return true;
		}		
	}
	
	/**
	 * Only asks for the disconnect; cleanup and closing happen when onConnectionStateChange
	 * reports the disconnected state.
	 */
	public final void disconnect() {
		if(gatt != null) {
			gatt.disconnect();
		}
	}
	
	/**
	 * Without a connection this connects instead, and discovery then happens only if
	 * discoverOnConnect is set.
	 */
	public final void discoverServices() {
		if(gatt != null) {
			Log.i("iGateDevice", "start discover service");
			gatt.discoverServices();
		} else {
			gatt = device.connectGatt(context, false, gattCallback);
		}		
	}
	
	/**
	 * Example with notifyOnBond true on an unbonded pre-Lollipop device: calls 1 to 10 only
	 * reschedule the timer, and the 11th falls through to enableNextNotification. Bonded devices
	 * and Lollipop or later go straight to the next step.
	 */
	public final void retryNotify() {
		notifyRetries++;
		if(notifyOnBond) {
			if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
				Log.i("iGateDevice", "set notify when paired");
				self.repaired = true;
			} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Log.i("iGateDevice", "set notify when unpair");
			} else {
				if(notifyRetries <= 10) {
					scheduleNotifyTask();
					return;
				}
			}
		}
		enableNextNotification();
	}

	/**
	 * Returns whether the request was sent; the value arrives later in onRssiRead.
	 */
	public final boolean readRssi() {
		if(gatt != null) {
			return gatt.readRemoteRssi();
		}
		return false;
	}

	public final String getName() {
		return device.getName();
	}

	/**
	 * The value arrives through onCharacteristicRead and is reported as onAlertLevelRead, because
	 * it shares its characteristic UUID with the immediate alert.
	 */
	public final boolean readLinkLossAlertLevel() {
		boolean rc = false;
		Log.i("iGateDevice","getLinklossAlertLevel");
		if(linkLossCharacteristic != null && gatt != null) {
			rc = gatt.readCharacteristic(linkLossCharacteristic);
		}
		return rc;
	}

	/**
	 * The value arrives through onCharacteristicRead as onTxPowerRead, carrying only the first
	 * byte.
	 */
	public final boolean readTxPower() {
		if(txPowerCharacteristic != null && gatt != null) {
			return gatt.readCharacteristic(txPowerCharacteristic);
		}
		return false;
	}
	//endregion
}
