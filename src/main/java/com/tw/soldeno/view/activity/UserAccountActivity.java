/*
 * Account screen with three actions: back, open the change-password screen, and log out. Logout
 * first goes through a ConfirmDialog. On confirm, it sends the stored "account_id" and
 * "user_login_token" from PreferenceStore to userManager.logout. Only a successful reply clears
 * the token, opens LoginActivity and closes this screen.
 */
package com.tw.soldeno.view.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.UserApi;
import com.tw.soldeno.control.manger.account.UserServiceImpl;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.customview.ConfirmDialog;

/***
 *  
 *  用户账户信息
 *  
 *  
 */
public class UserAccountActivity extends SoldeNoBaseActivity implements View.OnClickListener {

    private ImageButton backButton;

    private TextView titleView;

    private RelativeLayout modifyPwdLayout;

    private Button loggedOutButton;

    /**
     * Created in onCreate, after initViews; used only by the logout confirmation.
     */
    private UserApi userManager;

    /***
     * 初始化 {@link View}
     */
    private void initViews() {
        backButton = (ImageButton) $(R.id.img_btn_back);
        titleView = (TextView) $(R.id.tv_title);
        titleView.setText("账户");
        modifyPwdLayout = (RelativeLayout) $(R.id.modify_psw);
        loggedOutButton = (Button) $(R.id.logged_out);

        backButton.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        loggedOutButton.setOnClickListener(this);
    }

    /***
     * 退出登录对话框
     */
    private void showLogoutDialog() {

        // Nothing is sent until the positive button is pressed; the negative button only closes
        // the dialog.
        ConfirmDialog.ConfirmBuilder builder = new ConfirmDialog.ConfirmBuilder(this);
        builder.setMessage(getString(R.string.logged_out_title));
        builder.setTitle("退出登录");

        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the loading indicator appears, so the two are
                // never shown together.
                dialog.dismiss();
                showLoading("正在退出");
                // Both values are read from PreferenceStore at the moment of confirmation, not
                // when the screen opened.
                userManager.logout(UserAccountActivity.this, PreferenceStore.getInstance()
                        .getStringValue("account_id"), PreferenceStore
                        .getInstance().getStringValue("user_login_token"),

                        new RequestCallback() {

                            @Override
                            public void onRequestComplete(BaseResult result) {

                                dismissLoading();
                                if (result.isResultOk()) {
                                    // The token is blanked only on success; after a failure it is
                                    // kept and the user stays on this screen.
                                    PreferenceStore.getInstance().setStringValue(
                                            "user_login_token", "");

                                    // LoginActivity is started before finish, so the task is not
                                    // left without a screen.
                                    startActivity(LoginActivity.class);
                                    finish();
                                } else {
                                    // Concatenating with "" turns a null message into the text
                                    // "null".
                                    showToast("" + result.getResultMsg());
                                }
                            }
                        });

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

    @Override
    public void onClick(View v) {
        if (R.id.img_btn_back == v.getId()) {

            finish();
        } else if (R.id.modify_psw == v.getId()) {

            startActivity(ModifyPasswordAcitivity.class);
        } else if (R.id.logged_out == v.getId()) {

            showLogoutDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        // userManager is reached only from the dialog, which needs a tap after onCreate returns.
        userManager = new UserServiceImpl();
    }
}
