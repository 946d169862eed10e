/*
 * Registration screen: it collects a phone number, an SMS code and a password typed twice, asks
 * the server for a registration code, and submits the account once local checks pass. onClick
 * reads and trims all four fields on every tap, then routes to requestAuthCode, submitRegistration
 * or the disclaimer screen. The code request and the user-name watcher share two PreferenceStore
 * entries: the last number requested, and a timestamp stored per number. Retyping that number
 * within 60 seconds of the request resumes the button countdown. At most one SmsCountDownTimer is
 * live, through startSmsTimer, and onDestroy cancels it.
 */
package com.tw.soldeno.view.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.UserApi;
import com.tw.soldeno.control.manger.account.UserServiceImpl;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.control.validation.StringValidator;
import com.tw.soldeno.view.SoldeNoBaseActivity;

import java.util.Date;

/***
 *  
 *  注册
 *  
 *  
 */
public class RegisterUserActivity extends SoldeNoBaseActivity implements View.OnClickListener {

    private ImageButton backButton;

    private EditText userNameEdit;

    /**
     * Must be checked for checkEdit to pass; it is tested after the password match.
     */
    private CheckBox attentionCheckBox;

    private EditText authCodeEdit;

    private Button getAuthCodeButton;

    private EditText inputPwdEdit;

    private EditText confirmPwdEdit;

    private Button confirmButton;

    private TextView statementView;

    /**
     * Created in onCreate; every server call on this screen goes through it.
     */
    private UserApi userManager;

    /**
     * The countdown now shown on getAuthCodeButton, or null before the first start; only
     * startSmsTimer replaces it.
     */
    private SmsCountDownTimer smsTimer;

    /***
     * 提交注册
     */
    private void submitRegistration(String userName, String authCode, String pwd, String confirmPwd) {

        // Nothing is sent unless checkEdit passes; checkEdit shows its own toast for the first
        // failing rule.
        if (checkEdit(userName, authCode, pwd, confirmPwd)) {

            showLoading("注册中");
            // pwd goes in plain; registerUser hashes it as login does. confirmPwd serves just the
            // local match check in checkEdit.
            userManager.registerUser(this, userName, pwd, authCode,
                    new RequestCallback() {

                        @Override
                        public void onRequestComplete(BaseResult result) {

                            // The loading indicator is dismissed before either branch, so it is
                            // gone whatever the server answers.
                            RegisterUserActivity.this.dismissLoading();
                            if (result.isResultOk()) {
                                showToast("注册成功");
                                // On success the screen closes.
                                RegisterUserActivity.this.finish();
                            } else {
                                // On failure the server's message is shown and the typed fields
                                // stay, so the user can retry.
                                showToast(result.getResultMsg());
                            }
                        }
                    });
        }
    }

    /***
     * 请求验证码
     */
    private void requestAuthCode(String userName) {
        hideKeyboard();

        // The number is stored before the empty check and before any reply. An empty or failed
        // request still overwrites the number the watcher compares against.
        PreferenceStore.getInstance().setStringValue("register_mobile", userName);
        if (TextUtils.isEmpty(userName)) {

            showToast("请输入手机号码");
        } else {
            showLoading(getString(R.string.verify_code));
            userManager.getRegisterSmsCode(this, userName, new RequestCallback() {

                @Override
                public void onRequestComplete(BaseResult result) {

                    RegisterUserActivity.this.dismissLoading();
                    if (result.isResultOk()) {
                        showToast("获取验证码成功");
                        // Re-enables the button if it was disabled; the countdown itself only
                        // toggles clickability, never the enabled state.
                        if (!getAuthCodeButton.isEnabled()) {
                            getAuthCodeButton.setEnabled(true);
                        }
                        // The key is "register_sms" plus the field text at reply time. The watcher
                        // subtracts this timestamp from the current time to find how much of the
                        // minute is left.
                        PreferenceStore.getInstance().setLongValue(
                                "register_sms" + userNameEdit.getText().toString().trim(),
                                new Date().getTime());
                        // 60 * 1000 = 60000 ms, ticking once a second from startSmsTimer.
                        startSmsTimer(60 * 1000);
                    } else {
                        showToast(result.getResultMsg());
                    }
                }
            });
        }
    }

    /***
     * 初始化 {@link View}
     */
    private void initViews() {

        TextView titleView = ((TextView) $(R.id.tv_title));
        titleView.setText("注册");

        backButton = (ImageButton) $(R.id.img_btn_back);
        backButton.setOnClickListener(this);

        TextView rightButton = ((TextView) $(R.id.tv_right));
        // The right-hand title-bar item is hidden on this screen.
        rightButton.setVisibility(View.GONE);

        statementView = (TextView) $(R.id.tv_statement);
        statementView.setOnClickListener(this);

        userNameEdit = ((EditText) $(R.id.edit_user_name));
        attentionCheckBox = ((CheckBox) $(R.id.check_attention_cb));

        authCodeEdit = ((EditText) $(R.id.edit_auth_code));
        getAuthCodeButton = ((Button) $(R.id.btn_get_auth_code));

        inputPwdEdit = ((EditText) $(R.id.edit_input_pwd));
        confirmPwdEdit = ((EditText) $(R.id.edit_confirm_pwd));

        confirmButton = ((Button) $(R.id.btn_confirm));

        getAuthCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Runs on every edit of the number field. If the trimmed text equals the stored number and
        // its code was requested under 60 s ago, the countdown restarts with only the time left.
        userNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 更新验证码时间
                String account = userNameEdit.getText().toString().trim();
                // Accounts containing "@" are checked at any length; all others only at exactly 11
                // characters.
                if (account.contains("@")) {
                    if (account.equals(PreferenceStore.getInstance().getStringValue(
                            "register_mobile"))) {
                        // True while fewer than 60000 ms have passed since the stored request
                        // time.
                        if ((new Date().getTime() < PreferenceStore.getInstance()
                                .getLongValue("register_sms" + account) + 60 * 1000)) {
                            // Example: requested at T, retyped at T + 25000 ms, so 60000 - (25000)
                            // = 35000 ms remain and the button counts down from about 35秒.
                            startSmsTimer(
                                    (60 * 1000) - (new Date().getTime() - (PreferenceStore
                                            .getInstance()
                                            .getLongValue("register_sms" + account))));
                        }
                    }
                } else {
                    if (account.length() == 11)
                        if (account.length() == 11) {
                            if (userNameEdit.getText().toString().trim()
                                    .equals(PreferenceStore.getInstance().getStringValue("register_mobile"))) {
                                if ((new Date().getTime() < PreferenceStore.getInstance()
                                        .getLongValue("register_sms" + account) + 60 * 1000)) {
                                    startSmsTimer(
                                            (60 * 1000) - (new Date().getTime() - (PreferenceStore
                                                    .getInstance()
                                                    .getLongValue("register_sms" + account))));
                                }
                            }
                        }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /***
     * 验证输入
     */
    public boolean checkEdit(String userName, String authCode, String pwd, String confirmPwd) {
        // Rules run in a fixed order and stop at the first failure, so one tap shows at most one
        // toast.
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入手机号码");
            return false;
        }
        if (TextUtils.isEmpty(authCode)) {
            showToast("请输入验证码");

            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");

            return false;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请确认密码");

            return false;
        }
        // Compares the trimmed values from onClick, so leading or trailing spaces never cause a
        // mismatch.
        if (!pwd.equals(confirmPwd)) {
            showToast("两次密码输入的不一样");

            return false;
        }
        if (!attentionCheckBox.isChecked()) {
            showToast("您还未同意注意事项");

            return false;
        }
        // Characters are checked before length, and both length checks share this toast. "abc12"
        // passes the character test but fails on 5 < 6; an 11-character password fails on 11 > 10.
        if (!StringValidator.checkStringJustDigitAndLetter(confirmPwd)||!StringValidator.checkStringJustDigitAndLetter(pwd)) {
            showToast("请输入6-10位数字字母密码");
           
            return false;
        }
        if (confirmPwd.length() < 6 || confirmPwd.length() > 10) {
            showToast("请输入6-10位数字字母密码");
            return false;
        }
        if (pwd.length() < 6 || pwd.length() > 10) {
            showToast("请输入6-10位数字字母密码");
            return false;
        }
        return true;
    }

    /***
     * 倒计时Class
     */
    class SmsCountDownTimer extends CountDownTimer {

        /**
         * startSmsTimer always passes 1000 as the interval, so onTick fires about once a second.
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out the label returns to the string resource and taps work again.
            getAuthCodeButton.setText(getString(R.string.verify_code));
            getAuthCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is dropped rather than the enabled state, so the button looks unchanged
            // but ignores taps during the count.
            getAuthCodeButton.setClickable(false);
            // Integer division drops the fraction: 35000 / 1000 shows 35, and 34999 / 1000 shows
            // 34.
            getAuthCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /***
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // The keyboard is closed through the focused view's window token; with no focused view
        // nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All four fields are read on every click, even for back or the disclaimer.
        String userName = userNameEdit.getText().toString().trim();
        String authCode = authCodeEdit.getText().toString().trim();
        String pwd = inputPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        switch (id) {

            case R.id.img_btn_back:// 退出页面
                finish();
                break;
            case R.id.btn_get_auth_code:// 获取验证码
                requestAuthCode(userName);
                break;
            case R.id.btn_confirm:// 注册
                submitRegistration(userName, authCode, pwd, confirmPwd);
                break;
            case R.id.tv_statement:// 查看注意事项
                startActivity(DisclaimerActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        // The translucent status bar is requested only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        // Created after initViews; the listeners set there reach userManager only on user taps,
        // which come after onCreate returns.
        userManager = new UserServiceImpl();
    }


    /** Starts the countdown on the code button, ending one that still runs. */
    private void startSmsTimer(long millisInFuture) {
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        smsTimer = new SmsCountDownTimer(millisInFuture, 1000);
        smsTimer.start();
    }

    @Override
    protected void onDestroy() {
        // A running countdown ends with the screen.
        if (smsTimer != null) {
            // Cancelling stops later onTick and onFinish calls from touching the button of a
            // destroyed screen.
            smsTimer.cancel();
        }
        super.onDestroy();
    }
}
