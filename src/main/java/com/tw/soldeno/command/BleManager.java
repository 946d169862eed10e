/*
 * Drives a BLE link through the IGateHost library and turns device traffic into app state. The
 * constructor creates the host with this object as its callback sink and puts it in the
 * application's static slot; scan results then fill the caller's device list and adapter. A
 * connection runs through the connected, bonding and bonded callbacks and ends by sending an
 * app-type frame. Each received frame is matched on its command bytes and answered with a
 * FrameBuilder reply. Its result is then stored in PreferenceStore or posted on EventBus from the
 * UI thread.
 */
package com.tw.soldeno.command;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cn.soltefen.ble.IGateHost;
import cn.soltefen.ble.iGateCallBacks;

import com.tw.soldeno.SoldeNoApplication;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.model.BluetoothParameters;
import com.tw.soldeno.util.HexUtils;
import com.tw.soldeno.util.Logger;
import com.tw.soldeno.view.adapter.DeviceListAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleManager implements iGateCallBacks {

    private Context context;

    public static final String TAG = BleManager.class.getSimpleName();
    private IGateHost iGate;
    private List<String> powerLevels;
    private String lastAddress = null;
    private DeviceListAdapter adapter;
    /**
     * The constructor replaces this with the caller's list, so adds and clears made here show up
     * in the caller's adapter.
     */
    private List<BluetoothParameters> devices = new ArrayList<>();
    private BluetoothParameters current;
    public ConnectListener connectListener;
    private boolean connectSuccess;


    /**
     * The context is cast to Activity for dialogs and UI-thread work, so it must be an Activity.
     * The new host is stored in the application's static slot before initialize is called. A later
     * BleManager overwrites that slot for every instance.
     */
    public BleManager(final Context context, List<BluetoothParameters> devices, DeviceListAdapter adapter) {
        this.context = context;
        this.devices = devices;
        this.adapter = adapter;
        this.iGate = new IGateHost(context, UUID.fromString("721D12B9-3BBA-4D55-A71D-2C577FC2001D"), this, false);
        SoldeNoApplication.setmIgate(iGate);
        this.iGate.initialize(false, null);
    }


    //位置信息打开
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider
                = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider
                = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) return true;
        return false;
    }



    //权限提示
    public void checkPermission() {
        // Runtime permission checks exist only from API 23, so on older versions no dialog is
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // At most one dialog is shown per call. The permission prompt comes first, and the
            // location-services prompt appears only once the permission has been granted.
            if (this.context.checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("需要设置位置权限");
                builder.setMessage("请打开位置权限搜索到Ble设备");
                builder.setPositiveButton(android.R.string.ok, null);
                // The request runs on dismiss, so it follows any way of closing the dialog,
                // including the OK button. Its result reaches the activity with request code 1.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((Activity) context).requestPermissions(
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                });
                builder.show();
            } else if (!isLocationEnable(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle("需要打开GPS");
                builder.setMessage("请打开定位GPS搜索到Ble设备");
                builder.setPositiveButton(android.R.string.ok, null);
                // Dismissing the GPS prompt, by OK or otherwise, opens the location settings.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setLocationService();
                    }
                });
                builder.show();
            }
        }
    }


    /**
     * This must be set before any device bonds, because iGateDeviceServiceBonded calls it without
     * a null check.
     */
    public void setmOnBluetoothConnectedCallback(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Returns the host from the application's static slot, which is the one made by the most
     * recently constructed BleManager, not necessarily this instance's field.
     */
    public IGateHost getIGate() {
        return SoldeNoApplication.getmIgate();
    }

    /**
     * First step of the connection sequence: once the link is up, the service bond is requested.
     * Bonding and bonded follow in the callbacks below.
     */
    @Override
    public void iGateDeviceConnected(String address) {
        Logger.i(TAG, String.format("iGate connected %s", address));
        this.iGate.iGateDeviceBondService(address);
        Logger.i(TAG, String.format("iGate start bond service to %s", address));
    }

    @Override
    public void iGateDeviceDisConnected(String address) {

        //正常断开蓝牙连接

        lastAddress = PreferenceStore.getInstance().getStringValue("bluetooth_address");

        lastAddress = null;
        // This clears the list shared with the caller on the UI thread, and refreshes the adapter.
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                devices.clear();
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Each frame is converted to hex text and tested against every rule below in turn. The checks
     * are independent ifs, so a frame that matches several rules gets each action. Characters 4–5
     * are read as the third byte, 6–7 as the fourth and 8–9 as the fifth.
     */
    @Override
    public void iGateDeviceReceivedData(final String address, final byte[] bytes) {
        try {
            String frameHex = HexUtils.bytesToHexString(bytes);

            // Four fixed frames are logged at info level as battery readings; all other frames are
            // logged at error level.
            if (frameHex.equals("aaaf0702030469") || frameHex.equals("aaaf0702030368") || frameHex.equals("aaaf0702030267") || frameHex.equals("aaaf0702030166")) {
                Logger.i(TAG, "获取到的电量： " + frameHex);
            } else {
                Logger.e(TAG, "获取到的响应： " + frameHex);
            }
            //j接收到app的数据（硬件设备）
            if (frameHex.substring(4, 6).equals("0d") && frameHex.substring(6, 8).equals("0a")) {
                //当收到app的传输数据成功后给app响应
                FrameBuilder.replySuccess(address, iGate, bytes);

            }

            // For third byte 05, the fifth byte selects the case. For example, a frame with 05 at
            // characters 4–5 and 00 at 8–9 is answered with receiveReply(0) and nothing else.
            if (frameHex.substring(4, 6).equals("05") && frameHex.substring(8, 10).equals("00")) {
                iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0));
            }
            // Code 01 answers with reply 4 and posts the string '电极脱落' (electrode detached) to
            // EventBus subscribers.
            if (frameHex.substring(4, 6).equals("05") && frameHex.substring(8, 10).equals("01")) {
                iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(4));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("电极脱落");
                    }
                });

            }
            // Code 06 also answers with reply 4. It then posts '主机关机' (host powered off) on the UI
            // thread and clears the stored connected flag.
            if (frameHex.substring(4, 6).equals("05") && frameHex.substring(8, 10).equals("06")) {
                iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(4));
                //点击设备关闭后主app的状态展示为关机状态
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("主机关机");
                        PreferenceStore.getInstance().setBooleanValue("bluetooth_is_connected",false);
                    }
                });
            }
            // Codes 02 and 03 only send replies 5 and 7.
            if (frameHex.substring(4, 6).equals("05") && frameHex.substring(8, 10).equals("02")) {
                iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(5));
            }
            if (frameHex.substring(4, 6).equals("05") && frameHex.substring(8, 10).equals("03")) {

                iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(7));
            }
            // Third byte 0c with fifth byte cc gets reply 0x30; no state changes.
            if (frameHex.substring(4, 6).equals("0c") && frameHex.substring(8, 10).equals("cc")) {

                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0x30));

            }

            // This matches only when the fifth and sixth bytes are 12 and 34 together, since the
            // slice spans four characters.
            if (frameHex.substring(4, 6).equals("06") && frameHex.substring(8, 12).equals("1234")) {

                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(1));

            }
            // Any frame with third byte 08 is taken as version and leg data, whatever its other
            // bytes are.
            if (frameHex.substring(4, 6).equals("08")) {

                //解析版本号和左右腿跟访问
                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0x20));

                // parent_version is a single character, the low digit of the fifth byte, while
                // child_version is the whole sixth byte.
                PreferenceStore.getInstance().setStringValue("parent_version", frameHex.substring(9, 10));
                PreferenceStore.getInstance().setStringValue("child_version", frameHex.substring(10, 12));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The seventh byte maps 01 to left (左) and 02 to right (右); any other
                        // value leaves the stored leg unchanged.
                        if (frameHex.substring(12, 14).equals("01")) {
                            PreferenceStore.getInstance().setStringValue("leg", "左");
                        } else if (frameHex.substring(12, 14).equals("02")) {
                            PreferenceStore.getInstance().setStringValue("leg", "右");
                        }

                    }
                });

            }

            // The fifth byte says which button was pressed. 01 and 03 set walk_is_click to true
            // and false, and 02 and 04 set train_is_click to true and false. Any other value only
            // gets the 0x06 reply.
            if (frameHex.substring(4, 6).equals("02") && frameHex.substring(6, 8).equals("02")) {
                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0x06));

                String walk = frameHex.substring(8, 10);
                if (walk.equals("03")) {
                    //行走暂停被按下
                    PreferenceStore.getInstance().setBooleanValue("walk_is_click", false);
                } else if (walk.equals("01")) {
                    //行走开始被按下
                    PreferenceStore.getInstance().setBooleanValue("walk_is_click", true);
                } else if (walk.equals("02")) {
                    //训练开始被按下
                    PreferenceStore.getInstance().setBooleanValue("train_is_click", true);
                } else if (walk.equals("04")) {
                    //训练暂停被按下
                    PreferenceStore.getInstance().setBooleanValue("train_is_click", false);
                }
            }
            // Any frame with third byte 0f is answered with reply 0x21, whatever its other bytes
            // are.
            if (frameHex.substring(4, 6).equals("0f")) {
                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0x21));

            }



            // Third and fourth bytes 03/0d get reply 0x02; 04/09 get reply 0x03.
            if (frameHex.substring(4, 6).equals("03") && frameHex.substring(6, 8).equals("0d")) {
                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0x02));
            }
            if (frameHex.substring(4, 6).equals("04") && frameHex.substring(6, 8).equals("09")) {
                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0x03));
            }



            //主机发送步数响应

            if (frameHex.substring(4, 6).equals("0b") && frameHex.substring(6, 8).equals("08")) {
                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0x0b));
                // Characters 8 to 23 are eight bytes of step data, posted as text prefixed with
                // 'step', e.g. 'step' followed by sixteen hex digits. On a shorter frame this
                // slice throws after the reply has already been sent.
                final String step = frameHex.substring(8, 24);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("step" + step);
                    }
                });
            }
            // Codes 04 and 05 post the plain strings 'on' and 'off' after replies 0x09 and 0x0a.
            if (frameHex.substring(4, 6).equals("05") && frameHex.substring(8, 10).equals("04")) {
                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0x09));

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("on");
                    }
                });
            }
            if (frameHex.substring(4, 6).equals("05") && frameHex.substring(8, 10).equals("05")) {
                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0x0a));

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("off");
                    }
                });
            }
            if (frameHex.substring(4, 6).equals("07") && frameHex.substring(8, 10).equals("03")) {
                this.iGate.iGateDeviceSendData(address, FrameBuilder.receiveReply(0x08));
                // The sixth byte is what is stored in powerLevels and posted with the flag true.
                final String powerLevel = frameHex.substring(10, 12);


                // The field gets a fresh list for each such frame; the Runnable reads the field
                // only when it runs on the UI thread.
                powerLevels = new ArrayList<String>();


                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!powerLevels.contains(powerLevel)) {
                            powerLevels.add(powerLevel);
                            EventBus.getDefault().post(new BluetoothParameters(powerLevels, true));
                        }

                    }
                });
            }

            // Frames with 0e/0d are posted as the raw byte array, so subscribers receive byte[]
            // rather than text. No reply is sent.
            if (frameHex.substring(4, 6).equals("0e") && frameHex.substring(6, 8).equals("0d")) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(bytes);
                    }
                });
            }


            // Third byte 01 with fifth byte 02 shows a '已清零' (cleared) toast and resets the stored
            // total_step to 0.
            if (frameHex.substring(4, 6).equals("01") && frameHex.substring(8, 10).equals("02")) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "已清零", Toast.LENGTH_LONG).show();
                        PreferenceStore.getInstance().setIntValue("total_step",0);
                    }
                });
            }

        } catch (Exception e) {
            // Any failure, including a slice past the end of a short frame, ends processing of
            // this frame, so the checks after the failing one are skipped.
            e.printStackTrace();

        }

    }

    /**
     * Last step of the connection sequence. On the UI thread it stores the address, notifies the
     * listener, sets both connected flags and sends the app-type frame from FrameBuilder. The
     * flags are set after the listener call, so a listener that reads them still sees the old
     * values.
     */
    @Override
    public void iGateDeviceServiceBonded(final String address) {
        Logger.i(TAG, String.format("iGate bonded %s", address));
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PreferenceStore.getInstance().setStringValue("bluetooth_address", address);
                BleManager.this.connectListener.bluetoothConnectSuccess();
                PreferenceStore.getInstance().setBooleanValue("bluetooth_is_connected",true);
                PreferenceStore.getInstance().setBooleanValue("connect_success",true);
                iGate.iGateDeviceSendData(address, FrameBuilder.setAppType());
            }
        });
    }


    @Override
    public void iGateHostDidUpdateState(iGateHostState iGateHostState) {
        Logger.i(TAG, String.format("蓝牙状态变化监听：%d", iGateHostState.ordinal()));
        switch (iGateHostState) {
            case iGateHostStatePoweredOff:
                // When Bluetooth is powered off, the user is asked to turn it on through the
                // system dialog, with request code 0 returned to the activity.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(enableBtIntent, 0);
                break;
            // Idle and connecting both start scanning. If connect_success is stored as true, an
            // empty power list is also posted with the flag false.
            case iGateHostStateIdle:
            case iGateHostStateConnecting:
            if(android.os.Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN_MR2){
                iGate.startScanning(false);
            }else{
                iGate.startScanning(false);
            }

                connectSuccess = PreferenceStore.getInstance().getBooleanValue("connect_success");

                if(connectSuccess){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            powerLevels = new ArrayList<String>();

                            EventBus.getDefault().post(new BluetoothParameters(powerLevels, false));
                        }
                    });
                }

                break;
            // The remaining states are only logged.
            case iGateHostStateSearching:
                Logger.i("---------iGateHostStateSearching");
                break;
            case iGateHostStateSearchStopped:
                Logger.i("---------iGateHostStateSearchStopped");
                break;
            case iGateHostStateDisconnected:
                Logger.i("---------iGateHostStateDisconnected");
                break;
            case iGateHostStateUnknown:
                Logger.i("---------iGateHostStateUnknown");
                break;
            case iGateHostStateBleUnsupported:
                Logger.i("---------iGateHostStateBleUnsupported");
                break;
            case iGateHostStateBluetoothUnsupported:
                Logger.i("---------iGateHostStateBluetoothUnsupported");
                break;
            default:
                break;
        }
    }


    /**
     * Bonding is continued at once, without any user step.
     */
    @Override
    public void iGateDeviceServiceBonding(String address) {
        Logger.i(TAG, String.format("iGate bonding service to %s", address));
        iGate.iGateDeviceBondServiceContinue(address);
    }


    @Override
    public void iGateDeviceFound(String address, int rssi, byte[] scanRecord) {
        String scanRecordHex = HexUtils.bytesToHexString(scanRecord);
        // The name is read from characters 62 to 92 of the scan record's hex text. A shorter
        // record holds no name there, so the device is not listed.
        if (scanRecordHex.length() < 93) {
            return;
        }
        String nameHex = scanRecordHex.substring(62, 93);
        String deviceName = HexUtils.convertHexToString(nameHex);
        Logger.i(TAG, String.format("发现设备：" + deviceName));
        // The device is skipped if its name appears anywhere in the list's toString text, so two
        // devices with the same name get one entry. The address is not compared.
        if (!(devices.toString().contains(deviceName))) {
            current = new BluetoothParameters();
            current.setBluetoothAddress(address);
            current.setBluetoothName(deviceName);
            devices.add(current);
        }


        // The adapter is refreshed on every long-enough scan result, even when the device was
        // already listed.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void iGateDeviceLinkLossAlertLevelReport(String address, byte level) {
        Log.i(TAG, String.format("Link loss alert level %s,%d", address, level));
    }

    @Override
    public void iGateDeviceReceivedCtr(BluetoothDevice bluetoothDevice, byte[] data) {

    }

    @Override
    public void iGateDeviceTxPowerReport(String address, byte txPower) {
        Log.i(TAG, String.format("Tx Power %s,%d", address, txPower));
    }

    @Override
    public void iGateDeviceUpdateRssi(String address, int rssi) {
        Log.i(TAG, String.format("Rssi report %s,%d", iGate.iGateDeviceGetName(address), rssi));
    }

    /**
     * Reacts to bond changes and adapter power changes while it is registered.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Missing extras default to -1, which matches no bond state, so such intents
                // change nothing.
                int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Logger.i("配对发生变化： " + device.getAddress() + String.format("-%d", bondState));
                // Only the move from bonding to bonded marks the device as paired in the host;
                // other transitions are just logged.
                if (bondState == BluetoothDevice.BOND_BONDED && previousBondState == BluetoothDevice.BOND_BONDING) {
                    iGate.iGateDeviceSetPairState(device.getAddress(), true);
                }

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Turning the adapter off triggers a request to enable it again, and turning it on
                // reinitializes the host. Intermediate states are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                if (state == BluetoothAdapter.STATE_OFF) {
                    iGate.enableBluetoothAdapter();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    if (iGate != null) {
                        iGate.initialize(false);
                    }
                }
            }
        }
    };

    /**
     * This must be paired with unRegisterReceiver on the same context, because unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(stateReceiver, filter);
    }

    public void unRegisterReceiver() {
        context.unregisterReceiver(stateReceiver);
    }

    /**
     * Opens the system location settings; the activity gets the result under request code 2.
     */
    public void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((Activity) context).startActivityForResult(locationIntent, 2);
    }
}
