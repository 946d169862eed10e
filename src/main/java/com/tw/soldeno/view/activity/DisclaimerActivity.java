/*
 * Shows a static list of notes. It sets the layout, turns on a translucent status bar on KitKat
 * and later, titles the page and fills one text view from a string resource. The back button just
 * finishes the activity.
 */
package com.tw.soldeno.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.view.SoldeNoBaseActivity;

/**
 * 免责声明
 */
public class DisclaimerActivity extends SoldeNoBaseActivity {
    private ImageButton backButton;
    private TextView titleView;
    private TextView attentionList;

    private void initView() {
        backButton = $(R.id.img_btn_back);
        titleView = $(R.id.tv_title);
        attentionList = $(R.id.matters_attention_list);

        titleView.setText("注意事项");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each ';' in the resource marks an item boundary and becomes a line break, so "a;b" shows
        // as two lines.
        attentionList.setText(getString(R.string.matters_attention_list).replace(";", "\n"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView();
    }
}
