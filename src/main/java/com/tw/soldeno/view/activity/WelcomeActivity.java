/*
 * Shows a splash screen for two seconds and then routes once. A stored non-empty login token opens
 * the main screen; otherwise the first-launch flag chooses between the guide and the login screen.
 * Each route finishes this activity, so the splash is not left on the back stack.
 */
package com.tw.soldeno.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.util.StringUtils;
import com.tw.soldeno.view.SoldeNoBaseActivity;

public class WelcomeActivity extends SoldeNoBaseActivity {
    /**多少毫秒后再进入主界面*/
    private final int splashDelayMs=2000;
    private boolean firstLoad;
    private Handler handler;
    private void startMainActivity() {
        startActivity(MainActivity.class);
        finish();
    }
    /**
     * firstLoad is read fresh at routing time and is used only for this choice.
     */
    private void startGuideOrLogin(){
        firstLoad=PreferenceStore.getInstance().getBooleanValue("first_load",true);
        if (firstLoad){
            startActivity(GuideActivity.class);
            finish();
        }else{
            startActivity(LoginActivity.class);
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Created on the main thread, so the delayed runnable also runs there and may start
        // activities.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(PreferenceStore.getInstance().getStringValue("user_login_token"))){
                    startMainActivity();
                } else{
                    startGuideOrLogin();
                }


            }
        },splashDelayMs);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends opens no further screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
