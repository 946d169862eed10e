/*
 * Shows one walking measurement's result from Intent extras: date, step count, frequency, velocity
 * and leg. The key extra picks the format: key 0 carries date, frequency and velocity as text, and
 * any other value carries epoch milliseconds, an int and a float, as MinuteTrainActivity sends.
 * onCreate binds the views before loadResult fills them, and both buttons only close the screen.
 */
package com.tw.soldeno.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.view.SoldeNoBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MinuteTrainResultActivity extends SoldeNoBaseActivity {
    private ImageButton backButton;
    private Button completeButton;
    private int step;
    private int frequency;
    private float velocity;
    private long date;
    private String hurtLeg;
    private TextView stepText;
    private TextView dateText;
    private TextView frequencyText;
    private TextView speedText;
    private TextView legText;

    private void bindViews() {
        stepText = $(R.id.user_step);
        frequencyText = $(R.id.user_frequency);
        speedText = $(R.id.user_speed);
        dateText = $(R.id.user_date);
        legText = $(R.id.user_leg);
        completeButton = $(R.id.user_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton = $(R.id.user_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadResult() {
        Bundle bundle = getIntent().getExtras();
        // With key 0, date holds a String, so getLong returns its default 0 and the epoch start is
        // shown first, until the key 0 branch overwrites it.
        date = bundle.getLong("date");
        step = bundle.getInt("step");
        hurtLeg = bundle.getString("hurt_leg");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With key 1 date is epoch milliseconds, formatted in the device's default time zone; key 0
        // sends the record's begin-time text instead, shown as it is below.
        dateText.setText(df.format(new Date(date)));
        stepText.setText(step + "步");
        // Key 0 expects date, frequency and velocity as strings, with frequency already carrying its
        // unit. Any other key reads an int and a float, as MinuteTrainActivity sends with key 1.
        int key = bundle.getInt("key");
        String frequencyLabel;
        String velocityLabel;
        if (key == 0) {
            dateText.setText(bundle.getString("date"));
            frequencyLabel = bundle.getString("frequency");
            velocityLabel = bundle.getString("velocity");
            frequencyText.setText(frequencyLabel);
            speedText.setText(velocityLabel + "米/秒");
        } else {
            frequency = bundle.getInt("frequency");
            velocity = bundle.getFloat("velocity");
            frequencyLabel = frequency + "步/分";
            // Uses the float's default text, e.g. 0.83f gives 0.83米/秒.
            velocityLabel = velocity + "米/秒";
            frequencyText.setText(frequencyLabel);
            speedText.setText(velocityLabel);
        }
        legText.setText(hurtLeg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minute_train_result);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        bindViews();
        loadResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
