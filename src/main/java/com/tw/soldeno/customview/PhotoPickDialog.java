/*
 * Builds a full-width dialog at the bottom of the window from dialog_choose_pic and routes taps on
 * its three rows to whatever PhotoPickCallback setDialogCallback last stored. The dialog itself is
 * the one click listener for all three rows and chooses the callback method by view id.
 */
package com.tw.soldeno.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tw.melvinor.ResourceIds;

/**
 * Bottom dialog offering the gallery, the camera or cancel. Each row only calls the callback that
 * is set at the moment it is tapped; dismissing is left to the callback.
 */
public class PhotoPickDialog extends Dialog implements View.OnClickListener {

    public interface PhotoPickCallback {
        void doGetPic();

        void doGetCamera();

        void doCancle();
    }

    /**
     * Null until setDialogCallback is called; it can be replaced while the dialog is showing.
     */
    private PhotoPickCallback callback;

    public PhotoPickDialog(Context context) {
        super(context, ResourceIds.Style.Choose_Dialog);
        setContentView(ResourceIds.Layout.dialog_choose_pic);
        findViewById(ResourceIds.Id.tv_getPic).setOnClickListener(this);
        findViewById(ResourceIds.Id.tv_getCamera).setOnClickListener(this);
        findViewById(ResourceIds.Id.tv_cancel).setOnClickListener(this);

        // Full width along the bottom edge, sliding in and out.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(ResourceIds.Style.AnimBottom);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setDialogCallback(PhotoPickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Taps before a callback is set are ignored, so the dialog stays open and nothing happens.
        if (callback == null) {
            return;
        }
        // A view with any other id falls through every branch without effect.
        int id = v.getId();
        if (id == ResourceIds.Id.tv_getPic) {
            callback.doGetPic();
        } else if (id == ResourceIds.Id.tv_getCamera) {
            callback.doGetCamera();
        } else if (id == ResourceIds.Id.tv_cancel) {
            callback.doCancle();
        }
    }
}
