/*
 * Gives every screen shared helpers on top of BaseActivity. Each wait indicator is created on its
 * first show and the same instance is reused for later shows. The overlay and the dialog are
 * independent: each has its own show and dismiss pair, and hiding one leaves the other as it was.
 * The exit receiver is tied to onCreate and onDestroy, so subclasses that override them must call
 * super.
 */
package com.tw.soldeno.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tw.soldeno.base.BaseActivity;
import com.tw.soldeno.customview.WaitDialog;

/**
 * Base of every screen: toasts, the two wait indicators, and closing on the "exit_action"
 * broadcast.
 */
public class SoldeNoBaseActivity extends BaseActivity {

    /** Overlay laid over this screen's content. */
    private WaitDialog loadingOverlay;
    /** A dialog of its own. */
    private WaitDialog loadingDialog;

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. If a subclass skipped super.onCreate, that
        // unregister would throw IllegalArgumentException, because the receiver was never
        // registered.
        registerReceiver(exitReceiver, new IntentFilter("exit_action"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String message) {
        if (loadingOverlay == null) {
            // Attached to the window's content view, found through android.R.id.content, so the
            // overlay covers the subclass's layout.
            loadingOverlay = new WaitDialog(this, (ViewGroup) findViewById(android.R.id.content));
        }
        loadingOverlay.show(message);
    }

    public void hideLoading() {
        // Before the first showLoading there is nothing to dismiss, so the call does nothing.
        if (loadingOverlay != null) {
            loadingOverlay.dismiss();
        }
    }

    public void dismissLoading() {
        // Same as hideLoading: only the overlay is dismissed, never the dialog.
        hideLoading();
    }

    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new WaitDialog(this);
        }
        loadingDialog.show(message);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
