/*
 * Lets a signed-in user change their password. onCreate inflates the layout, creates the
 * UserServiceImpl-backed UserApi and wires the views. onClick either closes the screen or reads
 * and trims the three inputs, runs checkEdit, and calls resetUserPwd only when checkEdit passes.
 * The callback hides the loading indicator, then either finishes with a success toast or shows the
 * server's message. passwordManager must be assigned in onCreate before any confirm click can
 * reach it.
 */
package com.tw.soldeno.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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
import com.tw.soldeno.control.validation.StringValidator;
import com.tw.soldeno.view.SoldeNoBaseActivity;

public class ModifyPasswordAcitivity extends SoldeNoBaseActivity implements View.OnClickListener{
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private Button confirmButton;
    private ImageButton backButton;
    private TextView titleView;
    private UserApi passwordManager;
    private void initViews(){
        oldPasswordInput = (EditText)$(R.id.edit_old_pwd);
        newPasswordInput = (EditText)$(R.id.edit_modify_pwd);
        confirmPasswordInput = (EditText)$(R.id.edit_confirm2_pwd);
        confirmButton = (Button)$(R.id.btn_confirms);
        backButton = (ImageButton)$(R.id.img_btn_back);
        titleView = (TextView)$(R.id.tv_title);
        titleView.setText("修改密码");
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so each click shows at most
     * one toast. It returns true only when all three fields are filled, new equals confirm, and
     * both are 6 to 10 characters that pass StringValidator. For example, "abc12" typed twice
     * fails the length rule, while "abc123" and "abc124" fail the match rule first.
     */
    public boolean checkEdit(String oldPwd, String newPwd, String confirmPwd){
        boolean canSubmit = false;
        if(TextUtils.isEmpty(oldPwd)){
            showToast("请输入旧密码");
        }else if(TextUtils.isEmpty(newPwd)){
            showToast("请输入密码");
        }else if(TextUtils.isEmpty(confirmPwd)){
            showToast("请确认密码");
        }else if(!newPwd.equals(confirmPwd)){
            showToast("两次密码输入的不一样");
        }else if(!StringValidator.checkStringJustDigitAndLetter(confirmPwd) || !StringValidator.checkStringJustDigitAndLetter(newPwd) || confirmPwd.length() < 6 || confirmPwd.length() > 10|| newPwd.length() < 6 || newPwd.length() > 10 ){
            showToast("请输入6-10位数字字母的密码");
        }else{
            canSubmit = true;
        }
        return canSubmit;
    }

    @Override
    public void onClick(View v) {
        if(R.id.img_btn_back == v.getId()){
            finish();
        }else if(R.id.btn_confirms == v.getId()){
            // The account id is read from PreferenceStore under "account_id" on every click, not
            // once at creation.
            String accountId = PreferenceStore.getInstance().getStringValue("account_id");
            // Inputs are trimmed, so leading and trailing spaces are neither validated nor sent.
            String oldPwd = oldPasswordInput.getText().toString().trim();
            String newPwd = newPasswordInput.getText().toString().trim();
            String confirmPwd = confirmPasswordInput.getText().toString().trim();
            if(checkEdit(oldPwd,newPwd,confirmPwd)){
                showLoading("修改密码中");
                // confirmPwd is sent as the new password; checkEdit has already made it equal to
                // newPwd.
                passwordManager.resetUserPwd(this, accountId, oldPwd, confirmPwd, new RequestCallback() {
                    @Override
                    public void onRequestComplete(BaseResult result) {
                        // The loading indicator is dismissed before the result is inspected, so it
                        // closes on both success and failure.
                        dismissLoading();
                        if(result.isResultOk()){
                            showToast("修改成功");
                            finish();
                        }else{
                            // Concatenating with an empty string turns a null message into the
                            // text "null" rather than passing null to showToast.
                            showToast("" + result.getResultMsg());
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password_acitivity);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), so it is added only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        passwordManager = new UserServiceImpl();
        initViews();
    }
}
