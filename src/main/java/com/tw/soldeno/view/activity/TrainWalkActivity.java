/*
 * Taps on the two buttons either start a mode or pause it, depending on the stored running flag.
 * Taps on the intensity labels open a +/- dialog that edits the stored intensity. Disconnect and
 * electrode-off events from EventBus stop everything and send the user back to connecting. All
 * state lives in PreferenceStore rather than in fields, and showState redraws the labels and
 * buttons from it after every change and on every resume. The IGateHost and the device address are
 * read once in onCreate and used for every frame.
 */
package com.tw.soldeno.view.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soltefen.ble.IGateHost;

import com.tw.soldeno.R;
import com.tw.soldeno.SoldeNoApplication;
import com.tw.soldeno.command.FrameBuilder;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.model.BluetoothParameters;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.customview.ConfirmNoCancelDialog;
import com.tw.soldeno.view.customview.IntensityDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Walking and training on the connected device. Each starts with its data frame and then its
 * mode frame (walking: setWlakData, mode 1; training: setTrainData, mode 2) and pauses with mode
 * 3 or 4, the same codes the device's own buttons report. The chosen intensity goes in as the
 * first parameter of the data frame; the second is 0, as MinuteTrainActivity sends it.
 * "walk_is_click" and "train_is_click" say what runs; BleManager also sets them from the device's
 * buttons, so the buttons read them rather than keeping their own state.
 */
public class TrainWalkActivity extends SoldeNoBaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private TextView walkIntensityText;
    private TextView trainIntensityText;
    private Button walkButton;
    private Button trainButton;
    /**
     * Shared BLE host taken from the application; every frame to deviceAddress goes through it.
     */
    private IGateHost igate;
    /**
     * Read once in onCreate; a later change to bluetooth_address is not seen until the screen is
     * recreated.
     */
    private String deviceAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_walk);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Registered until onDestroy, for the disconnect and electrode-off events.
        EventBus.getDefault().register(this);
        igate = SoldeNoApplication.getmIgate();
        deviceAddress = PreferenceStore.getInstance().getStringValue("bluetooth_address");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the stored flags on each return, since the device's buttons can change them
        // while this screen is in the background.
        showState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        backButton = $(R.id.img_btn_back);
        titleView = $(R.id.tv_title);
        walkIntensityText = $(R.id.tv_walk_intensity);
        trainIntensityText = $(R.id.tv_train_intensity);
        walkButton = $(R.id.bt_walk);
        trainButton = $(R.id.bt_train);
        titleView.setText("行走训练");
        backButton.setOnClickListener(this);
        walkIntensityText.setOnClickListener(this);
        trainIntensityText.setOnClickListener(this);
        walkButton.setOnClickListener(this);
        trainButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            case R.id.tv_walk_intensity:
                showIntensityDialog("行走强度", "walk_intensity");
                break;
            case R.id.tv_train_intensity:
                showIntensityDialog("训练强度", "train_intensity");
                break;
            case R.id.bt_walk:
                // Reads the stored flag rather than the button text, so a walk started from the
                // device is paused by the first tap here.
                if (PreferenceStore.getInstance().getBooleanValue("walk_is_click")) {
                    pause(3, "walk_is_click");
                } else {
                    int intensity = PreferenceStore.getInstance().getIntValue("walk_intensity");
                    // Example: with walk_intensity 5 this sends setWlakData(5, 0), waits 300 ms,
                    // sends setWlakMode(1, 1) and sets walk_is_click.
                    start(FrameBuilder.setWlakData(intensity, 0), 1, "walk_is_click");
                }
                break;
            case R.id.bt_train:
                // The walk and train flags are independent: starting training does not pause a
                // running walk, so both can be marked running at once.
                if (PreferenceStore.getInstance().getBooleanValue("train_is_click")) {
                    pause(4, "train_is_click");
                } else {
                    int intensity = PreferenceStore.getInstance().getIntValue("train_intensity");
                    start(FrameBuilder.setTrainData(intensity, 0), 2, "train_is_click");
                }
                break;
        }
    }

    /**
     * Sends the data frame, then the mode frame 300 ms later, as MinuteTrainActivity does. If the
     * sleep is interrupted the mode frame is not sent and nothing is marked running.
     */
    private void start(byte[] data, int mode, String flag) {
        // Sent unconditionally. If the sleep below is interrupted, the device has still received
        // the data frame, but the mode frame and the flag are left as they were.
        igate.iGateDeviceSendData(deviceAddress, data);
        try {
            // Blocks the calling thread for 300 ms; when called from onClick, that is the UI
            // thread.
            Thread.sleep(300);
            igate.iGateDeviceSendData(deviceAddress, FrameBuilder.setWlakMode(mode, 1));
            // Set only once both frames have been sent, so a true flag means the mode frame went
            // out.
            PreferenceStore.getInstance().setBooleanValue(flag, true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Runs on both paths, so the buttons always match the stored flags.
        showState();
    }

    private void pause(int mode, String flag) {
        // Only the mode frame is sent on a pause, with no data frame before it. The flag is
        // cleared right after, without waiting for any reply.
        igate.iGateDeviceSendData(deviceAddress, FrameBuilder.setWlakMode(mode, 1));
        PreferenceStore.getInstance().setBooleanValue(flag, false);
        showState();
    }

    /**
     * Pauses whatever runs. After a disconnect the frames go nowhere, but the flags are cleared.
     */
    private void stopAll() {
        // Each flag is checked, so only what is running gets a pause frame; with neither running,
        // no frame is sent.
        if (PreferenceStore.getInstance().getBooleanValue("walk_is_click")) {
            pause(3, "walk_is_click");
        }
        if (PreferenceStore.getInstance().getBooleanValue("train_is_click")) {
            pause(4, "train_is_click");
        }
    }

    /**
     * A running flag gives its button the pause text and selector_bg_over; otherwise the button
     * shows the start text and selector_bg.
     */
    private void showState() {
        walkIntensityText.setText("行走强度：" + PreferenceStore.getInstance().getIntValue("walk_intensity"));
        trainIntensityText.setText("训练强度：" + PreferenceStore.getInstance().getIntValue("train_intensity"));
        if (PreferenceStore.getInstance().getBooleanValue("walk_is_click")) {
            walkButton.setText("暂停行走");
            walkButton.setBackgroundResource(R.drawable.selector_bg_over);
        } else {
            walkButton.setText("开始行走");
            walkButton.setBackgroundResource(R.drawable.selector_bg);
        }
        if (PreferenceStore.getInstance().getBooleanValue("train_is_click")) {
            trainButton.setText("暂停训练");
            trainButton.setBackgroundResource(R.drawable.selector_bg_over);
        } else {
            trainButton.setText("开始训练");
            trainButton.setBackgroundResource(R.drawable.selector_bg);
        }
    }

    /**
     * + and - change the stored intensity by one, never below 0; it is used at the next start.
     */
    private void showIntensityDialog(String title, final String key) {
        final IntensityDialog.IntensityBuilder builder = new IntensityDialog.IntensityBuilder(this);
        builder.setTitle(title);
        // The dialog opens on the stored value. The + and - handlers write to PreferenceStore at
        // once, so there is no confirm step, and cancel undoes nothing.
        builder.setMessage(String.valueOf(PreferenceStore.getInstance().getIntValue(key)));
        builder.setAddButton("+", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The builder's text view is passed in, so the dialog's number and the screen's
                // labels update together.
                changeIntensity(key, 1, builder.getTextView());
            }
        });
        builder.setLessButton("-", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeIntensity(key, -1, builder.getTextView());
            }
        });
        builder.setCancleButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void changeIntensity(String key, int step, TextView intensityView) {
        // Example: at 0, minus gives -1, which returns before storing, so the value stays 0 and
        // nothing is redrawn. At 0, plus stores and shows 1. This code sets no upper bound.
        int intensity = PreferenceStore.getInstance().getIntValue(key) + step;
        if (intensity < 0) {
            return;
        }
        PreferenceStore.getInstance().setIntValue(key, intensity);
        intensityView.setText(String.valueOf(intensity));
        showState();
    }

    /**
     * The only button closes this screen and opens the connect screen, as in MinuteTrainActivity.
     */
    private void showExitDialog(String information) {
        ConfirmNoCancelDialog.ConfirmNoCancelBuilder builder = new ConfirmNoCancelDialog.ConfirmNoCancelBuilder(this);
        builder.setMessage(information);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Finishing before starting the connect screen means going back from there does
                // not return to this screen.
                finish();
                startActivity(BluettothConnectActivity.class);
            }
        });
        builder.create().show();
    }

    @Subscribe
    public void onEventMainThread(BluetoothParameters mBtParameters) {
        // Only disconnect events act; a connected BluetoothParameters is ignored. stopAll runs
        // first, so the running flags are cleared as well as the connection flag.
        if (!mBtParameters.isConnected()) {
            stopAll();
            // Stores the disconnected state, so later reads of bluetooth_is_connected see false.
            PreferenceStore.getInstance().setBooleanValue("bluetooth_is_connected", false);
            showExitDialog("蓝牙已断开，请重新连接并搜索设备");
        }
    }

    @Subscribe
    public void onEventMainThread(String message) {
        if (message.equals("电极脱落")) {
            stopAll();
            showExitDialog("电极片已脱落,请检查");
        }
    }
}
