/*
 * Scans for BLE devices through BleManager and its IGateHost, lists them, and connects to the one
 * the user taps. When BleManager reports success, the screen moves to TrainWalkActivity. A
 * one-second Timer counts countdownSeconds down and posts message 0 to countdownHandler, which
 * decides the outcome at zero. A pending connection is treated as failed and BleManager is
 * rebuilt; an empty scan shows the retry button; otherwise the list is shown. The devices list is
 * shared by the adapter, BleManager and that handler, and initViews must run before
 * initBluetoothHelper because it creates the adapter passed to BleManager.
 */
package com.tw.soldeno.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltefen.ble.IGateHost;
import cn.soltefen.ble.iGateCallBacks;

import com.tw.soldeno.R;
import com.tw.soldeno.command.BleManager;
import com.tw.soldeno.command.ConnectListener;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.model.BluetoothParameters;
import com.tw.soldeno.util.Logger;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BluettothConnectActivity extends SoldeNoBaseActivity implements ConnectListener {

    public static final String TAG = BluettothConnectActivity.class
            .getSimpleName();
    private ImageView dotImage;
    private ListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    private TextView statusView;
    private Button refreshButton;
    private ImageButton backButton;
    private TextView titleView;
    private BleManager bluetoothHelper;
    /**
     * Filled by BleManager and shown by deviceAdapter; cleared when a connection times out.
     */
    private ArrayList<BluetoothParameters> devices = new ArrayList<BluetoothParameters>();
    private AnimationDrawable dotAnimation;
    private String selectedAddress;
    /**
     * Set by onPause and read by onResume; onActivityResult, which runs before onResume, can clear
     * it.
     */
    private boolean needReinitialize = false;
    private boolean hasPendingScan = false;
    private IGateHost iGateHost = null;
    /**
     * True from a device tap until success or timeout; when the countdown runs out, it picks the
     * failure branch over the scan-result branch.
     */
    private boolean isConnecting = false;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Starts at 10 for the first scan. stopCountdown resets it to 15, so every later scan or
     * connection attempt gets 15 one-second ticks.
     */
    private int countdownSeconds = 10;
    private boolean isFirstUse;

    /**
     * Created while the activity is constructed, so its messages are handled on the main thread
     * even though the TimerTask runs on the Timer's own thread.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Ticks that arrive while the count is still positive do nothing. After a
                    // device tap the count is 15: fourteen ticks are ignored and the fifteenth
                    // reaches 0.
                    if (countdownSeconds <= 0) {
                        stopCountdown();
                        if (isConnecting) {
                            dismissLoadingDialog();
                            statusView.setText("连接失败，请重新搜索");
                            refreshButton.setText("重新搜索");
                            deviceListView.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.VISIBLE);
                            if (iGateHost != null) {
                                // Drops the pending link to the selected address before BleManager
                                // is rebuilt.
                                if (iGateHost.getIGateState() != iGateCallBacks.iGateHostState.iGateHostStateIdle
                                        || iGateHost.iGateDeviceGetState(selectedAddress) == iGateCallBacks.iGateDeviceState.iGateDeviceStateBonded) {
                                    iGateHost.iGateDeviceDisconnect(selectedAddress);
                                }
                            }
                            if (devices != null) {
                                devices.clear();
                            }
                            // Unregisters the old receiver and drops both references, then builds
                            // a new BleManager over the same devices list and adapter and
                            // registers again.
                            if (iGateHost != null) {
                                bluetoothHelper.unRegisterReceiver();
                                iGateHost = null;
                                bluetoothHelper = null;
                                initBluetoothHelper();
                                bluetoothHelper.registerReceiver();
                            }
                            PreferenceStore.getInstance()
                                    .setBooleanValue("bluetooth_is_connected",
                                            false);
                            isConnecting = false;
                        } else if (devices.size() == 0) {
                            if (iGateHost.getIGateState() == iGateCallBacks.iGateHostState.iGateHostStateSearching) {
                                iGateHost.stopScanning();
                            }
                            deviceListView.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.VISIBLE);
                            statusView.setText("请重新搜索");
                            dotAnimation.stop();
                        } else {
                            deviceListView.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * BleManager writes scan results into the shared devices list and adapter, and gets this
     * activity as its ConnectListener so bluetoothConnectSuccess is called back.
     */
    private void initBluetoothHelper() {
        bluetoothHelper = new BleManager(this, devices, deviceAdapter);
        iGateHost = bluetoothHelper.getIGate();
        bluetoothHelper.checkPermission();
        bluetoothHelper.setmOnBluetoothConnectedCallback(this);
    }

    private void initViews() {
        statusView = (TextView) $(R.id.title_search);
        deviceListView = (ListView) $(R.id.scan_ble_device);
        refreshButton = (Button) $(R.id.refresh_device);
        backButton = (ImageButton) $(R.id.img_btn_back);
        titleView = (TextView) $(R.id.tv_title);
        titleView.setText("连接蓝牙");
        dotImage = (ImageView) $(R.id.dot_bluetooth);
        dotAnimation = (AnimationDrawable) dotImage.getDrawable();
        dotAnimation.start();
        deviceListView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceAdapter = new DeviceListAdapter(BluettothConnectActivity.this, devices);
        deviceListView.setAdapter(deviceAdapter);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Logger.i("蓝牙地址是否为空："
                        + (selectedAddress != null));
                if (selectedAddress != null) {
                    selectedAddress = null;
                }
                // The address is kept in a field so the timeout branch can disconnect the same
                // device.
                selectedAddress = devices.get(position).getBluetoothAddress();
                dotAnimation = (AnimationDrawable) dotImage.getDrawable();
                dotAnimation.stop();
                // Stopping first lets startCountdown build a new Timer and task and resets the
                // count to 15 for the connection timeout; a TimerTask cannot be scheduled twice.
                if (countdownTimer != null) {
                    stopCountdown();
                }
                // Both intensity preferences are reset to 0 before each new connection.
                PreferenceStore.getInstance().setIntValue("walk_intensity", 0);
                PreferenceStore.getInstance().setIntValue("train_intensity", 0);
                deviceAdapter.notifyDataSetChanged();
                statusView.setText("正在连接设备...");
                showLoadingDialog("正在连接设备");
                if (bluetoothHelper != null) {
                    iGateHost.stopScanning();
                }
                startCountdown();
                // Set before iGateDeviceConnect so that a timeout counts as a connection failure.
                isConnecting = true;
                iGateHost.iGateDeviceConnect(selectedAddress);
            }

        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only becomes visible after the countdown has stopped, so this always
                // builds a new timer. The two-argument startScanning is used only on API 18
                // (JELLY_BEAN_MR2).
                startCountdown();
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    iGateHost.startScanning(false, true);
                } else {
                    iGateHost.startScanning(false);
                }
                statusView.setText("正在搜索设备...");
                refreshButton.setText("重新搜索");
                dotAnimation.start();
                deviceListView.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluettoth_connect);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Clears "connect_success" each time the screen opens.
        PreferenceStore.getInstance().setBooleanValue("connect_success", false);
        initViews();
        initBluetoothHelper();
        bluetoothHelper.registerReceiver();
        // This first countdown runs from 10, giving the first scan about ten seconds.
        startCountdown();
        showDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        needReinitialize = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both branches call initialize(false, null), so any pause not cleared by onActivityResult
        // makes the host reinitialize on resume; hasPendingScan does not change the call.
        if (needReinitialize && hasPendingScan) {
            iGateHost.initialize(false, null);
        } else if (needReinitialize && !hasPendingScan) {
            iGateHost.initialize(false, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        needReinitialize = false;
        // For request code 0, only RESULT_OK keeps the reinitialize flag for onResume.
        if (requestCode == 0) {
            if (RESULT_OK == resultCode) {
                needReinitialize = true;
            }
            return;
        }
        // Request code 2 with RESULT_OK shows a toast and closes the screen.
        if (requestCode == 2) {
            if (RESULT_OK == resultCode) {
                showToast("定位未打开");
                finish();
            }
            return;
        }
    }

    @Override
    public void bluetoothConnectSuccess() {
        // Stopping the countdown first keeps the timeout branch from firing after the screen has
        // moved on.
        stopCountdown();
        dismissLoadingDialog();
        showToast("连接成功");
        statusView.setText("连接成功");
        startActivity(TrainWalkActivity.class);
        finish();
        return;
    }

    @Override
    public void bluetoothConnectFailed() {
        return;
    }

    @Override
    public void onBackPressed() {
        // Stops a scan that is still running before leaving the screen.
        if (iGateHost.getIGateState() == iGateCallBacks.iGateHostState.iGateHostStateSearching) {
            iGateHost.stopScanning();
        }
        super.onBackPressed();
        return;
    }

    /**
     * Any existing task must not already be scheduled. Delay and period are both 1000 ms, so
     * countdownSeconds drops by one each second.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    countdownSeconds--;
                    sendMessage(0);
                }
            };
        }
        if (countdownTimer != null && countdownTask != null) {
            countdownTimer.schedule(countdownTask, 1000, 1000);
        }
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        // The reset is to 15, not to the starting value of 10.
        countdownSeconds = 15;
    }

    /**
     * Message.obtain takes a pooled Message with what set to id; countdownHandler acts only on id
     * 0.
     */
    public void sendMessage(int id) {
        if (countdownHandler != null) {
            Message message = Message.obtain(countdownHandler, id);
            countdownHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer thread so no tick reaches the handler after destruction.
        stopCountdown();
        bluetoothHelper.unRegisterReceiver();
    }

    public void showDialog() {
        // The preference defaults to true, so the overlay shows on the first visit. It is set to
        // false right after show, so it appears at most once even if the user does not tap it
        // away.
        isFirstUse = PreferenceStore.getInstance().getBooleanValue("BlueisFirst", true);
        if (isFirstUse) {
            final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
            dialog.setContentView(R.layout.dialog_tranparent);
            final RelativeLayout overlay = (RelativeLayout)
                    dialog.findViewById(R.id.rv);
            // An alpha of 150 out of 255 keeps the overlay partly see-through.
            overlay.getBackground().setAlpha(150);
            RelativeLayout connectGuide = (RelativeLayout)
                    dialog.findViewById(R.id.rv2);
            connectGuide.setVisibility(View.VISIBLE);
            ImageView guide_iv2 = (ImageView) dialog.findViewById(R.id.guide_iv2);
            guide_iv2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PreferenceStore.getInstance().setBooleanValue("BlueisFirst", false);
                }
            });
            dialog.show();
            PreferenceStore.getInstance().setBooleanValue("BlueisFirst", false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults is empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.i(TAG, "位置权限已打开");
                    // With location permission granted, scanning starts only if location services
                    // are on; otherwise BleManager's setLocationService takes over.
                    if (BleManager.isLocationEnable(this)) {
                        Logger.i(TAG, "定位已打开，开始搜索BLE设备");
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            iGateHost.startScanning(false, true);
                        } else {
                            iGateHost.startScanning(false);
                        }
                    } else {
                        //未打开位置开关，可能导致定位失败或定位不准，提示用户或做相应处理
                        bluetoothHelper.setLocationService();
                    }
                }
                break;
        }
    }
}
