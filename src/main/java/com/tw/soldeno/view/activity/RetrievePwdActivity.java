/*
 * Password-recovery screen: it takes a phone number, an SMS code and a new password typed twice,
 * and sends them to the server through userManager.findUserPwd. The code request, the stored
 * timestamp and the user-name watcher work as on the registration screen. They use the same
 * "register_mobile" and "register_sms" keys, so a code requested on one screen resumes its
 * countdown on the other. Unlike registration, there is no agreement checkbox, and the number is
 * stored only after a successful reply. onClick reads and trims every field, then routes to
 * requestAuthCode, submitNewPassword or exitPage.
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
 *  修改密码
 *  
 */
public class RetrievePwdActivity extends SoldeNoBaseActivity implements View.OnClickListener {

    private ImageButton backButton;

    private EditText userNameEdit;

    private EditText authCodeEdit;

    private Button getAuthCodeButton;

    private EditText inputPwdEdit;

    private EditText confirmPwdEdit;

    private Button confirmButton;

    /**
     * Created in onCreate; both the code request and the password reset go through it.
     */
    private UserApi userManager;

    /**
     * The live countdown on getAuthCodeButton, or null until the first code request succeeds.
     */
    private SmsCountDownTimer smsTimer;

    /***
     * 提交新密码
     * @param userName
     * @param authCode
     * @param pwd
     * @param confirmPwd
     */
    private void submitNewPassword(String userName, String authCode, String pwd, String confirmPwd) {

        // Nothing is sent unless checkEdit passes; checkEdit reports the first failing rule
        // itself.
        if (checkEdit(userName, authCode, pwd, confirmPwd)) {

            showLoading("修改密码中");
            // Arguments go in the order user name, code, new password; confirmPwd is used only by
            // checkEdit.
            userManager.findUserPwd(this, userName, authCode, pwd, new RequestCallback() {

                @Override
                public void onRequestComplete(BaseResult result) {

                    // The loading indicator is dismissed before the result is examined, so it
                    // never outlives the reply.
                    dismissLoading();
                    if (result.isResultOk()) {
                        showToast("修改成功");
                        finish();
                    } else {
                        // Concatenating with "" turns a null message into the text "null" instead
                        // of passing null to showToast.
                        showToast("" + result.getResultMsg());
                    }
                }
            });
        }
    }

    /***
     * 请求验证码
     * @param userName
     */
    private void requestAuthCode(String userName) {

        // The empty check comes first here, so an empty number neither hides the keyboard nor
        // touches PreferenceStore.
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入手机号码");
        } else {
            hideKeyboard();
            showLoading(getString(R.string.verify_code));
            userManager.getFindPwdSmsCode(this, userName, new RequestCallback() {

                @Override
                public void onRequestComplete(BaseResult result) {

                    RetrievePwdActivity.this.dismissLoading();
                    if (result.isResultOk()) {
                        if (!getAuthCodeButton.isEnabled()) {
                            getAuthCodeButton.setEnabled(true);
                        }
                        // Stored under the keys the user-name watcher reads, so retyping the
                        // number resumes the countdown. The key uses the field text at reply
                        // time, which can differ from userName if the field was edited while waiting.
                        PreferenceStore.getInstance().setStringValue("register_mobile", userName);
                        PreferenceStore.getInstance().setLongValue(
                                "register_sms" + userNameEdit.getText().toString().trim(),
                                new Date().getTime());
                        // The countdown lasts 60 * 1000 = 60000 ms, matching the window the
                        // watcher tests.
                        startSmsTimer(60 * 1000);
                    } else {
                        showToast("" + result.getResultMsg());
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
        titleView.setText("找回密码");

        backButton = (ImageButton) $(R.id.img_btn_back);
        backButton.setOnClickListener(this);

        TextView rightButton = ((TextView) $(R.id.tv_right));
        // The right-hand title-bar item is hidden on this screen.
        rightButton.setVisibility(View.GONE);

        userNameEdit = ((EditText) $(R.id.edit_user_name));

        authCodeEdit = ((EditText) $(R.id.edit_auth_code));
        getAuthCodeButton = ((Button) $(R.id.btn_get_auth_code));

        inputPwdEdit = ((EditText) $(R.id.edit_input_pwd));
        confirmPwdEdit = ((EditText) $(R.id.edit_confirm_pwd));

        confirmButton = ((Button) $(R.id.btn_confirm));

        getAuthCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The password field's hint is replaced at runtime to ask for the new password.
        inputPwdEdit.setHint("请输入新密码");
        // On every edit, the trimmed number is compared with the stored one. If its code was
        // requested under a minute ago, the countdown restarts with the time left.
        userNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 更新验证码时间
                String account = userNameEdit.getText().toString().trim();
                // Accounts containing "@" are checked at any length; others only at exactly 11
                // characters.
                if (account.contains("@")) {
                    if (account.equals(PreferenceStore.getInstance().getStringValue(
                            "register_mobile"))) {
                        if ((new Date().getTime() < PreferenceStore.getInstance()
                                .getLongValue("register_sms" + account) + 60 * 1000)) {
                            startSmsTimer(
                                    (60 * 1000) - (new Date().getTime() - (PreferenceStore
                                            .getInstance()
                                            .getLongValue("register_sms" + account))));
                        }
                    }
                } else {
                    if (account.length() == 11)
                        if (account.length() == 11) {
                            if (account.equals(PreferenceStore.getInstance().getStringValue("register_mobile"))) {
                                if ((new Date().getTime() < PreferenceStore.getInstance()
                                        .getLongValue("register_sms" + account) + 60 * 1000)) {
                                    // Example: requested at T, retyped at T + 50000 ms, so 60000 -
                                    // 50000 = 10000 ms remain and the button shows about 10秒.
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
     * 退出页面
     */
    private void exitPage() {
        finish();
    }

    /***
     *  验证输入是否规范
     */
    public boolean checkEdit(String userName, String authCode, String pwd, String confirmPwd) {
        // Checks stop at the first failure, in order: number, code, password, confirmation, match,
        // then format.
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
        // The trimmed password and confirmation must be identical before the format is looked at.
        if (!pwd.equals(confirmPwd)) {
            showToast("两次密码输入的不一样");

            return false;
        }
        // The character test wraps the length tests; if either string fails it, the length is
        // never checked. All three failures share one toast. "abc123" passes both tests;
        // "abc1234567x" fails on 11 > 10.
        if (StringValidator.checkStringJustDigitAndLetter(confirmPwd)&&StringValidator.checkStringJustDigitAndLetter(pwd)) {
            if(confirmPwd.length()<6||confirmPwd.length()>10){
                showToast("请输入6-10位数字和字母的组合");
                return false;
            }if(pwd.length()<6||pwd.length()>10){
                showToast("请输入6-10位数字和字母的组合");
                return false;
            }
        }else{
            showToast("请输入6-10位数字和字母的组合");
            return false;
        }
        return true;
    }

    /***
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every field is read on each click, whichever view was tapped.
        String userName = userNameEdit.getText().toString().trim();
        String authCode = authCodeEdit.getText().toString().trim();
        String pwd = inputPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();

        // Only these three ids act; any other view routed here is ignored.
        if (R.id.img_btn_back == id) {
            exitPage();
        } else if (R.id.btn_get_auth_code == id) {
            requestAuthCode(userName);
        } else if (R.id.btn_confirm == id) {
            submitNewPassword(userName, authCode, pwd, confirmPwd);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pwd);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent status bar is requested only from KitKat on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        // Set after initViews; it is reached only through taps, which come after onCreate returns.
        userManager = new UserServiceImpl();
    }

    /***
     * 倒计时Class
     */
    class SmsCountDownTimer extends CountDownTimer {

        /**
         * Always built by startSmsTimer with a 1000 ms interval.
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out, the label returns to the string resource and taps work again.
            getAuthCodeButton.setText(getString(R.string.verify_code));
            getAuthCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Taps are blocked through clickability, so the enabled look of the button is kept.
            // Integer division shows 9999 ms as 9秒.
            getAuthCodeButton.setClickable(false);
            getAuthCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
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
            // Cancelling keeps later ticks from reaching the button after the screen is gone.
            smsTimer.cancel();
        }
        super.onDestroy();
    }
}
