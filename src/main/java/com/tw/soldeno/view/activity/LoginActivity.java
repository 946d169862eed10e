/*
 * Shows a login form whose account field is prefilled with the name saved under "user_name" in
 * PreferenceStore, and whose account and password fields each have a clear button that is visible
 * only while the field has text. Every click is handled by the one onClick listener, which picks
 * the action by view id. attemptLogin checks the input and the network, then calls UserApi.login
 * asynchronously. On success it saves the token, account id and account name, opens MainActivity
 * and finishes; on failure it shows the server message or a default. Back sends the "exit_action"
 * broadcast and finishes.
 */
package com.tw.soldeno.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.util.NetworkUtils;
import com.tw.soldeno.util.StringUtils;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.manger.UserApi;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.account.UserServiceImpl;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.control.manger.model.LoginResult;
import com.tw.soldeno.view.SoldeNoBaseActivity;

/**
 * 用户登录
 **/

public class LoginActivity extends SoldeNoBaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    // ================= 成员变量 ================== /
    private EditText accountNameEdit;

    private EditText passwordEdit;

    private Button loginButton;

    private TextView registerView;

    private TextView findPasswordView;

    private Button deleteAccountButton;

    private Button deletePasswordButton;

    private String savedUserName;

    /**
     * Created only after initViews; this is fine because only attemptLogin uses it, and that runs
     * on a click.
     */
    private UserApi loginManager;

    // ================= 生命周期函数 ================== /

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();

        loginManager = new UserServiceImpl();
    }

    // ================= 初始化 ================== /

    private void initViews() {
        accountNameEdit = $(R.id.account_name);
        passwordEdit = $(R.id.account_psw);
        loginButton = $(R.id.user_login);
        registerView = $(R.id.user_register);
        findPasswordView = $(R.id.user_findpsw);
        deleteAccountButton = $(R.id.delete_account);
        deletePasswordButton = $(R.id.delete_psw);

        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        findPasswordView.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);
        deletePasswordButton.setOnClickListener(this);

        // This value is written at the end of a successful login, so the next time the screen
        // opens it shows the last account used.
        savedUserName = PreferenceStore.getInstance().getStringValue("user_name");
        if (!StringUtils.isEmpty(savedUserName)) {
            accountNameEdit.setText(savedUserName);
            // The text watchers are attached below, after this setText, so this prefill never
            // fires them and the clear button has to be shown by hand.
            deleteAccountButton.setVisibility(View.VISIBLE);  // 显示删除账号按钮
        }

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE hides the button but keeps its layout space.
                if (s.length() != 0) { // 密码框输入内容
                    deletePasswordButton.setVisibility(View.VISIBLE);
                } else {
                    deletePasswordButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        accountNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) { // 账号框输入内容
                    deleteAccountButton.setVisibility(View.VISIBLE);
                } else {
                    deleteAccountButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    // ================= 处理业务逻辑 ================== /

    @Override
    public void onClick(View v) {
        // Each listener set in initViews maps to one case here; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.user_login:
                attemptLogin();
                break;
            case R.id.user_register:
                openRegister();
                break;
            case R.id.user_findpsw:
                openRetrievePassword();
                break;
            case R.id.delete_account:
                accountNameEdit.setText("");
                // setText("") first fires afterTextChanged, which sets INVISIBLE; this line then
                // overrides it, so after a clear the button ends up GONE.
                deleteAccountButton.setVisibility(View.GONE);
                break;
            case R.id.delete_psw:
                passwordEdit.setText("");
                deletePasswordButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass does the default back handling; exitApp then adds the exit broadcast.
        super.onBackPressed();
        exitApp();
    }

    /**
     * Sends an implicit broadcast with action "exit_action" for any registered receiver, then
     * finishes this activity.
     */
    private void exitApp() {
        Intent intent = new Intent();
        intent.setAction("exit_action");
        sendBroadcast(intent);

        finish();
    }

    private void openRetrievePassword() {
        startActivity(RetrievePwdActivity.class);
    }

    private void openRegister() {
        startActivity(RegisterUserActivity.class);
    }

    private void attemptLogin() {
        // final so the async callback below can save it as the remembered user name.
        final String accountName = accountNameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // The checks run in order and only the first one that fails shows its toast.
        // TextUtils.isEmpty only rejects empty text, so input made of spaces passes.
        if (TextUtils.isEmpty(accountName)) {
            showToast("请输入手机号码");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (NetworkUtils.getNetworkType(this) == NetworkUtils.NETWORK_NONE) {
            showToast("请检查网络是否连接");
        } else {
            // The loading indicator stays up until the callback calls hideLoading, which it does
            // on both success and failure.
            showLoading("登陆中");
            loginManager.login(this, accountName, password, new RequestCallback() {
                @Override
                public void onRequestComplete(BaseResult result) {
                    hideLoading();
                    // On success the result must be a LoginResult, because both its extra data
                    // (token) and its data (id) are read through a cast.
                    if (result.isResultOk()) {
                        PreferenceStore.getInstance().setStringValue("user_login_token",  //记录token
                                ((LoginResult) result).getresultExtraData().getToken());
                        PreferenceStore.getInstance().setStringValue("account_id", //记录user_id
                                ((LoginResult) result).getresultData().getId());
                        PreferenceStore.getInstance().setStringValue("user_name", accountName);  //记录accountlogin_name
                        // finish() removes the login screen, so Back from MainActivity does not
                        // return here.
                        startActivity(MainActivity.class);
                        finish();
                    } else {
                        String errorMessage = result.getResultMsg();
                        // Falls back to a fixed message when the server sends no text.
                        showToast(errorMessage == null ? "登录失败" : errorMessage);
                    }
                }
            });
        }
    }
}
