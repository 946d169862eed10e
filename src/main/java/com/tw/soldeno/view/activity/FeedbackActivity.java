/*
 * Collects a free-text suggestion and sends it to the server through UserApi. Tapping submit
 * rejects empty input with a toast. Otherwise it shows a loading indicator, prefixes the text with
 * the stored user name and posts it with the stored account id. The callback hides the indicator
 * and either closes the page on success or shows the server's message. onCreate builds the views
 * before creating the UserServiceImpl, and the field is only read once submit is tapped.
 */
package com.tw.soldeno.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.UserApi;
import com.tw.soldeno.control.manger.account.UserServiceImpl;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.util.StringUtils;
import com.tw.soldeno.view.SoldeNoBaseActivity;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends SoldeNoBaseActivity {
    private TextView titleView;
    private ImageButton backButton;
    private EditText inputEdit;
    private Button submitButton;
    private UserApi feedbackManager;

    private void initView() {
        backButton = $(R.id.img_btn_back);
        titleView = $(R.id.tv_title);
        titleView.setText("意见反馈");

        inputEdit = $(R.id.input_content);
        submitButton = $(R.id.complete);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = inputEdit.getText().toString();
                // The sent text joins the stored "user_name" value and the typed message with a
                // '|' separator. It is built before the empty check but is only sent when the
                // message is non-empty.
                String content = "用户手机号：" + PreferenceStore.getInstance().getStringValue("user_name") + "|建议内容：" + message;
                if (StringUtils.isEmpty(message)) {
                    showToast("内容不能为空");
                } else {
                    showLoading("正在提交");
                    feedbackManager.userFeedBack(FeedbackActivity.this,
                            PreferenceStore.getInstance().getStringValue("account_id"),
                            "zxy", content, "1", new RequestCallback() {
                                @Override
                                public void onRequestComplete(BaseResult result) {
                                    hideLoading();
                                    // The loading indicator is hidden before the result is
                                    // checked, so it disappears on both outcomes.
                                    if (result.isResultOk()) {
                                        showToast("提交成功");
                                        finish();
                                    } else {
                                        // Concatenating with "" makes a string even when the
                                        // message is null.
                                        showToast("" + result.getResultMsg());
                                    }
                                }
                            });
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView();
        feedbackManager = new UserServiceImpl();
    }
}
