/*
 * Shows the paired Bluetooth gate device's state and lets the user disconnect, reconnect or send a
 * restore command. initViews reads the "bluetooth_is_connected" flag from PreferenceStore and
 * picks one of two layouts. The connected layout shows the version text, the restore row and a
 * disconnect button; the other shows a not-connected message. The reconnect button switches from
 * the connected to the not-connected state and writes the flag back. gateDevice and deviceAddress
 * are filled in onCreate after initViews, and both click handlers check gateDevice for null before
 * sending frames through it.
 */
package com.tw.soldeno.view.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltefen.ble.IGateHost;

import com.tw.soldeno.SoldeNoApplication;
import com.tw.soldeno.R;
import com.tw.soldeno.command.FrameBuilder;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.customview.ConfirmDialog;

public class MyDeviceActivity extends SoldeNoBaseActivity {
    private ImageButton backButton;
    private TextView titleView, versionText, modelText;
    private ImageView devicePic;
    private Button reconnectButton;
    private RelativeLayout restoreSetLayout;
    /**
     * Taken from SoldeNoApplication in onCreate. When it is null, the click handlers only change
     * the UI and preferences.
     */
    private IGateHost gateDevice;
    private String deviceAddress;
    /**
     * Mirrors the stored connection flag. The reconnect click reads it to choose its branch and
     * clears it after disconnecting.
     */
    private boolean connected;
    private void initViews(){
        backButton = (ImageButton)$(R.id.img_btn_back);
        titleView = (TextView)$(R.id.tv_title);
        restoreSetLayout = (RelativeLayout)$(R.id.restore_set_rl);
        reconnectButton = (Button)$(R.id.dis_reconnect_bt);
        versionText = (TextView)$(R.id.device_version);
        modelText = (TextView)$(R.id.device_model);
        devicePic = (ImageView)$(R.id.device_pic);
        titleView.setText("我的设备");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        restoreSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatementDialog();
            }
        });
        // The flag is read once here, so the layout reflects its value at the moment this activity
        // was created.
        connected = PreferenceStore.getInstance().getBooleanValue("bluetooth_is_connected");
        if(connected){
            String parentVersion = PreferenceStore.getInstance().getStringValue("parent_version");
            PreferenceStore.getInstance().getStringValue("child_version");
            restoreSetLayout.setVisibility(View.VISIBLE);
            reconnectButton.setText("断开连接");
            modelText.setVisibility(View.GONE);
            // Built from the stored parent version; for example, a stored "3" displays as
            // 版本号：3.0R/L.
            versionText.setText("版本号：" + parentVersion + ".0R/L");
        }else{
            restoreSetLayout.setVisibility(View.GONE);
            reconnectButton.setText("开始使用");
            modelText.setVisibility(View.VISIBLE);
            modelText.setText("设备未连接");
            versionText.setText("请点击开始使用连接设备");
            devicePic.setBackgroundResource(R.drawable.no_connect_equipment_pic);
        }
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the disconnect branch, the UI switches to the not-connected layout first,
                // then frames go to the device, and then the flag is cleared.
                if(connected){
                    reconnectButton.setText("开始使用");
                    modelText.setVisibility(View.VISIBLE);
                    modelText.setText("设备未连接");
                    versionText.setText("请点击开始使用连接设备");
                    devicePic.setBackgroundResource(R.drawable.no_connect_equipment_pic);
                    if(gateDevice != null){
                        // send the app status to the device up to three times before disconnecting
                        while(sendCount < 3){
                            sendCount ++;
                            // FrameBuilder builds a new app-status frame on each pass of the loop.
                            byte[] data = FrameBuilder.setAppStatus();
                            gateDevice.iGateDeviceSendData(deviceAddress, data);
                        }
                        // The disconnect is issued only after the status frames have been sent to
                        // the same address.
                        gateDevice.iGateDeviceDisconnect(deviceAddress);
                    }
                    restoreSetLayout.setVisibility(View.GONE);
                    connected = false;
                    // Persisting false lets other screens, and later visits to this one, treat the
                    // device as disconnected.
                    PreferenceStore.getInstance().setBooleanValue("bluetooth_is_connected",connected);
                }else{
                        // When not connected: if the stored "connectIsFirst" flag is false, the
                        // guide screen opens; otherwise the connect screen opens directly.
                        boolean guideShown = PreferenceStore.getInstance().getBooleanValue("connectIsFirst");
                        if(!guideShown){
                            startActivity(BluetoothGuideActivity.class);
                        }else{
                            startActivity(BluettothConnectActivity.class);
                        }
                }
            }
        });
    }

    /**
     * Counts the status frames sent by the disconnect loop; as an instance field it starts at 0
     * for each new activity.
     */
    private int sendCount = 0;
    /**
     * Asks the user to confirm the restore statement. On confirm it sends a control-signal frame
     * built with argument 1, but only when a device is available, and then hides the restore row.
     * On cancel it only closes the dialog.
     */
    private void showStatementDialog(){
        final ConfirmDialog.ConfirmBuilder builder = new ConfirmDialog.ConfirmBuilder(MyDeviceActivity.this);
        builder.setMessage(getString(R.string.device_model_statement));
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(gateDevice != null){
                    byte[] data = FrameBuilder.setControlSignal(1);
                    gateDevice.iGateDeviceSendData(deviceAddress, data);
                }
                // The restore row is hidden whether or not a frame was actually sent.
                restoreSetLayout.setVisibility(View.GONE);
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        // Assigned after initViews. The listeners registered there read gateDevice only when
        // clicked, which happens after onCreate has returned.
        gateDevice = SoldeNoApplication.getmIgate();
        deviceAddress = PreferenceStore.getInstance().getStringValue("bluetooth_address");
    }
}
