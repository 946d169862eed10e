/*
 * Runs a timed walking measurement against a Bluetooth device and turns its samples into a step
 * count, velocity and frequency. A start click stamps the start time, clears old samples, sends
 * two command frames and starts a one-second Timer whose task decrements secondsLeft and posts
 * message 0 to the main-thread handler. Packets arriving on EventBus append x, y, z and a step
 * flag to four parallel lists, and during a run the flag is also plotted on a 125-point sweeping
 * line chart. When secondsLeft reaches zero the handler copies the lists into arrays, runs
 * PelraTec, uploads the figures and opens the result screen on success. The stop button, the back
 * paths, disconnect and electrode events and closing the screen all go through resetMeasure, which
 * stops the timer, sends a mode frame to the device and clears the samples and the chart.
 */
package com.tw.soldeno.view.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltefen.ble.IGateHost;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.tw.pelratec.PelraTec;
import com.tw.soldeno.SoldeNoApplication;
import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.account.UserServiceImpl;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.model.BluetoothParameters;
import com.tw.soldeno.command.FrameBuilder;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.customview.ConfirmDialog;
import com.tw.soldeno.view.customview.ConfirmNoCancelDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One-minute walking measurement screen. It counts down 60 s, collects packets from the device
 * through EventBus and runs PelraTec on the samples. It then uploads the step count, velocity
 * and frequency and opens MinuteTrainResultActivity.
 */
public class MinuteTrainActivity extends SoldeNoBaseActivity {
    int pointIndex = 0;     // 曲线图数据点索引
    int windowSize = 125;   // 曲线一屏显示数据个数
    List<Entry> entries = new ArrayList<Entry>();   // 当前曲线数据
    List<Entry> entriesSecondary = new ArrayList<Entry>();  // 第二曲线

    private LineChart chart;

    private double[] sensorXArray;
    private double[] sensorYArray;
    private double[] sensorZArray;
    private int[] stepFlagsArray;
    private IGateHost igate;
    private String deviceAddress;
    /**
     * The value 60 doubles as the idle marker: stopTimer restores it, and the back button and
     * onBackPressed treat any other value as a run in progress.
     */
    private int secondsLeft = 60;
    private TextView timeText;
    private Button beginOverButton;
    private float velocity;
    private ImageButton backButton;
    private String startTime;
    private UserServiceImpl walkTrainManager;
    private boolean firstRun;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Four parallel lists with one entry per packet at the same index; the start click, clearData
     * and onResume empty them.
     */
    private List<Double> sensorX = new ArrayList<Double>();
    private List<Double> sensorY = new ArrayList<Double>();
    private List<Double> sensorZ = new ArrayList<Double>();
    private List<Integer> stepFlags = new ArrayList<Integer>();
    /**
     * Set by the start click and cleared by resetMeasure and the zero tick; it decides whether
     * packets are plotted and whether onDestroy must reset.
     */
    private boolean measuring = false;
    /**
     * Cleared on a disconnect event and never set true again in this class, so the start button
     * keeps refusing for the rest of this screen's life.
     */
    private boolean connected = true;

    /**
     * Created during construction on the main thread, so its messages run there; the Timer thread
     * reaches it only through sendMessage. Message 0 is one countdown tick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The timer task decrements secondsLeft before posting, so the first tick
                    // shows 59 and the last shows 0.
                    timeText.setText(secondsLeft + "");
                    if (secondsLeft == 0) {
                        // stopTimer puts secondsLeft back to 60 and the button back to its idle
                        // label before the upload starts; clearing measuring keeps later packets
                        // off the chart.
                        stopTimer();
                        measuring = false;
                        // Each array is sized from its own list but all are filled in one loop
                        // over sensorX.size(), which holds because every packet appends to all
                        // four lists together.
                        sensorXArray = new double[sensorX.size()];
                        sensorYArray = new double[sensorY.size()];
                        sensorZArray = new double[sensorZ.size()];
                        stepFlagsArray = new int[stepFlags.size()];
                        for (int m = 0; m < sensorX.size(); m++) {
                            sensorXArray[m] = sensorX.get(m);
                            sensorYArray[m] = sensorY.get(m);
                            sensorZArray[m] = sensorZ.get(m);
                            stepFlagsArray[m] = stepFlags.get(m);
                        }
                        // Each PelraTec call is passed a different list's size, and those sizes
                        // are equal.
                        final int step_num = PelraTec.cal_step_num(sensorX.size(), stepFlagsArray);
                        float velocityCal = PelraTec.cal_velocity(sensorY.size(), sensorXArray, sensorYArray, sensorZArray, stepFlagsArray);
                        final int frequency = PelraTec.cal_frequency(sensorZ.size(), sensorXArray, sensorYArray, sensorZArray, stepFlagsArray);
                        // 保留两位小数（截断）
                        velocity = (int) Math.abs(velocityCal * 100) / 100f;
                        // The cast truncates after abs, e.g. velocityCal -1.2378 gives 123.78,
                        // then 123, then 1.23. Above 1.6 the value is replaced by one derived from
                        // the step count alone: 100 steps gives 100 * 0.5 / 60 = 0.8333, kept as
                        // 0.83.
                        if (velocity > 1.6) {
                            velocity = (int) (Math.abs((step_num * 0.5 / 60D) * 100)) / 100f;
                        }
                        // Taken when the countdown hit zero and passed to the result screen as
                        // epoch milliseconds under date.
                        final long timestamp=new Date().getTime();

                        // The loading view stays up until the callback dismisses it, on success or
                        // failure.
                        showLoading("正在生成数据...");
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String endTime = df.format(new Date());
                        // Arguments are positional; besides the ids read from preferences, the
                        // start and end times, the type string, velocity, step count and frequency
                        // as text are filled, and the other slots get empty strings.
                        walkTrainManager.uploadWalkTrainData(MinuteTrainActivity.this, PreferenceStore.getInstance()
                                .getStringValue("account_id"), 0, startTime + "", "", endTime,
                                "", PreferenceStore.getInstance().getStringValue("leg"), PreferenceStore.getInstance()
                                .getStringValue("user_name"), "MeasureTestType", velocity, step_num,
                                frequency + "", "", new RequestCallback() {
                                    @Override
                                    public void onRequestComplete(BaseResult baseResult) {
                                        dismissLoading();
                                        // This activity is not finished here, so coming back from
                                        // the result screen lands in onResume, which clears this
                                        // run's data because sensorXArray is still set.
                                        if (baseResult.isResultOk()) {
                                            showToast("生成成功");
                                            Intent intent=new Intent(MinuteTrainActivity.this,MinuteTrainResultActivity.class);
                                            Bundle bundle=new Bundle();
                                            bundle.putInt("key",1);
                                            bundle.putLong("date",timestamp);
                                            bundle.putString("hurt_leg",PreferenceStore.getInstance().getStringValue("leg"));
                                            bundle.putInt("step",step_num);
                                            bundle.putFloat("velocity",velocity);
                                            bundle.putInt("frequency",frequency);
                                            intent.putExtras(bundle);
                                            startActivity(intent);

                                        } else {
                                            // sensorX is never null, so this check hinges on
                                            // sensorXArray, which the zero tick has just filled.
                                            if (sensorX != null && sensorXArray != null) {
                                                clearData();
                                            }
                                            showToast( "生成数据失败");

                                        }
                                    }
                                });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Appends value at x = pointIndex and redraws. When entries holds a full screen of 125, each
     * loop pass moves the oldest point of entries to the tail of entriesSecondary and drops its
     * head, so entriesSecondary keeps its size while entries empties and the new point starts a
     * fresh sweep at x 0.
     */
    private void addPoint(int value) {
        // 原始点绘制
        Entry entry = new Entry(pointIndex, value);
        if (entries.size() == windowSize) {
            // 如果坐标点个数达到一屏，移除旧数据
            while (entries.size() > 0) {
                entriesSecondary.add(entries.remove(0));
                entriesSecondary.remove(0);
            }
        }

        entries.add(entry);

        // Drops one more head point of entriesSecondary for each point added, as long as it has
        // any.
        if (entriesSecondary.size() > 0) {
            entriesSecondary.remove(0);
        }

        // Pre-increment, then modulo: after x 124 the index wraps to 0, in step with the reset of
        // entries above.
        pointIndex = ++pointIndex % windowSize;
        refreshChart();
    }

    /**
     * Single-button notice; confirming sets RESULT_OK, finishes this screen and opens
     * BluettothConnectActivity.
     */
    private void showExitDialog(String information) {
        ConfirmNoCancelDialog.ConfirmNoCancelBuilder builder = new ConfirmNoCancelDialog.ConfirmNoCancelBuilder(this);
        builder.setMessage(information);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MinuteTrainActivity.this.setResult(RESULT_OK);
                finish();
                startActivity(BluettothConnectActivity.class);
            }
        });
        builder.create().show();
    }

    /**
     * stopTimer runs first, so the device gets its mode frame and the countdown shows 60 before
     * the samples and the chart are cleared.
     */
    private void resetMeasure() {
        stopTimer();
        measuring = false;
        clearData();
    }

    /**
     * Confirming only resets the run; the screen stays open for another start.
     */
    private void showStopConfirm(String information) {
        ConfirmDialog.ConfirmBuilder builder = new ConfirmDialog.ConfirmBuilder(this);
        builder.setMessage(information);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resetMeasure();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The first tick comes one second after scheduling, then one every second. A cancelled Timer
     * or an already scheduled TimerTask can't be scheduled again, which is why stopTimer nulls
     * both and this method builds new ones.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; all UI work is handed to the handler.
                    secondsLeft--;
                    MinuteTrainActivity.this.sendMessage(0);
                }
            };
        }

        if (timer != null && timerTask != null)
            timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Unlike showStopConfirm, confirming here also closes the screen.
     */
    private void showFinishConfirm(String information) {
        ConfirmDialog.ConfirmBuilder builder = new ConfirmDialog.ConfirmBuilder(this);
        builder.setMessage(information);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resetMeasure();
                finish();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Also called when the countdown ends normally, so besides cancelling it restores the button,
     * the countdown text and secondsLeft.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        beginOverButton.setText("开始");
        beginOverButton.setBackgroundResource(R.drawable.selector_bg);
        secondsLeft = 60;
        timeText.setText("60");
        // Sent on every stop, whether the run finished, was cut short or the screen is closing.
        igate.iGateDeviceSendData(deviceAddress, FrameBuilder.setWlakMode(3, 1));
    }

    /**
     * Nulling the arrays also disarms the clearData check in onResume. chart.clearValues removes
     * the data sets, so the next plotted point rebuilds both through the else branch of
     * refreshChart.
     */
    private void clearData() {
        sensorX.clear();
        sensorY.clear();
        sensorZ.clear();
        stepFlags.clear();
        if (sensorXArray != null) {
            sensorXArray = null;
            sensorYArray = null;
            sensorZArray = null;
            stepFlagsArray = null;
        }
        chart.clearValues();
        entries.clear();
        entriesSecondary.clear();
        pointIndex = 0;
    }

    private void bindViews() {
        backButton = $(R.id.img_back);
        beginOverButton = $(R.id.begin_over);
        timeText = $(R.id.minute_time);
        beginOverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label is the run state: 开始 means idle, anything else means a run is
                // going.
                if (beginOverButton.getText().toString().equals("开始")) {
                    if(!connected){
                        showToast("蓝牙已断开");
                        return;
                    }
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    startTime = df.format(new Date());
                    // Samples that came in before the start are not part of the measurement.
                    sensorX.clear();
                    sensorY.clear();
                    sensorZ.clear();
                    stepFlags.clear();
                    startTimer();
                    measuring = true;
                    beginOverButton.setText("结束");
                    beginOverButton.setBackgroundResource(R.drawable.selector_bg_over);
                    // The two frames go 300 ms apart; the sleep blocks the main thread for that
                    // time, and an interrupt skips the second frame.
                    igate.iGateDeviceSendData(deviceAddress, FrameBuilder.setWlakData(5, 0));
                    try {
                        Thread.sleep(300);
                        igate.iGateDeviceSendData(deviceAddress, FrameBuilder.setWlakMode(1, 1));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    showStopConfirm("提前结束不会生成测量结果，确定结束？");
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(secondsLeft!=60){
                    showFinishConfirm("测量正在进行，确定要结束吗？");
                }else {
                    finish();
                }

            }
        });
    }

    /**
     * The axes are fixed, X from 0 to windowSize and Y from -90 to 90, so a sweep of 125 points
     * fills the width without rescaling.
     */
    private void initChart() {
        chart = (LineChart) findViewById(R.id.chart1);
        chart.setDrawGridBackground(false);
        // no description text
        chart.setDescription("");
        chart.setNoDataTextDescription("");
        chart.setNoDataText("");
        chart.setTouchEnabled(false);
        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true);

        XAxis x = chart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);

        x.enableGridDashedLine(10f, 10f, 0f);

        x.setAxisMinimum(0);
        x.setAxisMaximum(windowSize);

        x.setDrawGridLines(false);
        x.setDrawAxisLine(false);
        x.setDrawLabels(false);

        YAxis y = chart.getAxisLeft();
        y.setAxisMaximum(90f);
        y.setAxisMinimum(-90f);
        y.setTextColor(Color.WHITE);
        y.setLabelCount(5, true);
        y.setGridColor(Color.WHITE);
        y.setDrawZeroLine(false);
        y.setDrawAxisLine(false);
        y.setDrawLabels(true);
        y.setDrawGridLines(true);

        chart.setHardwareAccelerationEnabled(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        chart.getLegend().setEnabled(false);

        // Seeding one point creates the two data sets through the else branch of refreshChart.
        addPoint(0);
    }

    /**
     * insert the new lines
     */

    private void refreshChart() {
        // Data set 0 draws entries and set 1 draws entriesSecondary. Once both exist their values
        // are replaced in place, and both notify calls make the chart pick up the new entries;
        // otherwise both sets are built with circles and value labels off.
        LineData data = chart.getData();
        if (data != null && data.getDataSetCount() > 1) {
            LineDataSet currentSet = (LineDataSet) data.getDataSetByIndex(0);
            LineDataSet secondarySet = (LineDataSet) data.getDataSetByIndex(1);

            currentSet.setValues(entries);
            secondarySet.setValues(entriesSecondary);

            data.notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            LineDataSet set1 = new LineDataSet(entries, null);
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            LineDataSet set2 = new LineDataSet(entriesSecondary, null);
            set2.setDrawCircles(false);
            set2.setDrawValues(false);
            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1);
            dataSets.add(set2);
            chart.setData(new LineData(dataSets));
        }
        chart.invalidate();
    }

    @Override
    public void onBackPressed() {
        if(secondsLeft!=60){
            showFinishConfirm("测量正在进行，确定要结束吗？");
        }else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minute_train);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        // Registered here and unregistered in onDestroy; the three onEventMainThread handlers
        // receive connection state, text messages and raw packets.
        EventBus.getDefault().register(this);
        igate = SoldeNoApplication.getmIgate();
        // Every command frame on this screen goes to this stored address.
        deviceAddress = PreferenceStore.getInstance().getStringValue("bluetooth_address");

        walkTrainManager = new UserServiceImpl();

        bindViews();
        initChart();
        showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A run still going when the screen closes is stopped, on the device too.
        if (measuring) {
            resetMeasure();
        }
    }

    @Subscribe
    public void onEventMainThread(BluetoothParameters mBtParameters) {
        // Only a disconnect is handled; a connected event does nothing here.
        if (!mBtParameters.isConnected()) {
            resetMeasure();
            PreferenceStore.getInstance().setBooleanValue("bluetooth_is_connected", false);
            connected=false;
            showExitDialog("蓝牙已断开，请重新连接并搜索设备");
        }
    }

    @Subscribe
    public void onEventMainThread(String message) {
        // Exact text match; any other string is ignored. The dialog is shown before the reset, and
        // its confirm leaves for the connect screen.
        if (message.equals("电极脱落")) {
            showExitDialog("电极片已脱落,请检查");
            resetMeasure();
        }
    }

    /**
     * Packets need at least 17 bytes. Each axis is hi*256+lo, the high byte signed and the low
     * byte unsigned, divided by 8190. For example, 0x01,0x10 gives 272/8190 ≈ 0.0332, and
     * 0x10,0xFF gives 4351.
     */
    @Subscribe
    public void onEventMainThread(final byte[] recevieData) {
        float smx = (recevieData[4] * 16 * 16 + (recevieData[5] & 0xff)) / 8190F;
        float smy = (recevieData[6] * 16 * 16 + (recevieData[7] & 0xff)) / 8190F;
        float smz = (recevieData[8] * 16 * 16 + (recevieData[9] & 0xff)) / 8190F;
        // Going through the float's decimal text yields the double nearest its shortest decimal,
        // e.g. 0.0332, rather than the float's exact binary value widened.
        double xData = Double.parseDouble(String.valueOf(smx));
        double yData = Double.parseDouble(String.valueOf(smy));
        double zData = Double.parseDouble(String.valueOf(smz));
        // Byte 16 is kept as the step flag for PelraTec and, during a run, is the value plotted.
        byte flag = recevieData[16];

        // Samples are stored in both states; only during a run is the flag also plotted.
        if (measuring) {
            addPoint(flag);
            sensorX.add(xData);
            sensorY.add(yData);
            sensorZ.add(zData);
            stepFlags.add((int) flag);
        } else {
            if (!measuring) {
                if (recevieData != null) {
                    sensorX.add(xData);
                    sensorY.add(yData);
                    sensorZ.add(zData);
                    stepFlags.add((int) flag);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sensorXArray is set only between the zero tick and clearData, so returning after a
        // finished or failed run clears that run's data once.
        if (sensorX != null && sensorXArray != null) {
            clearData();
        }
    }

    /**
     * Called from the Timer thread; Message.obtain binds the message to handler, so sendMessage
     * queues it for the main thread.
     */
    public void sendMessage(int what) {
        if (handler != null) {
            Message msg = Message.obtain(handler, what);
            handler.sendMessage(msg);
        }

    }

    public void showDialog() {
        // The flag is written false right after show, so the guide appears once even if it is
        // never tapped; the tap writes it again.
        firstRun = PreferenceStore.getInstance().getBooleanValue("isFirst", true);
        if (firstRun) {
            final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
            dialog.setContentView(R.layout.dialog_tranparent);
            RelativeLayout rv = (RelativeLayout) dialog.findViewById(R.id.rv);
            // Alpha 150 of 255 leaves the guide background partly see-through.
            rv.getBackground().setAlpha(150);
            ((RelativeLayout) dialog.findViewById(R.id.rv4)).setVisibility(View.VISIBLE);
            ImageView ivGuide = (ImageView) dialog.findViewById(R.id.guide_iv4);
            ivGuide.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PreferenceStore.getInstance().setBooleanValue("isFirst", false);
                }
            });
            dialog.show();

            PreferenceStore.getInstance().setBooleanValue("isFirst", false);
        }

    }
}
