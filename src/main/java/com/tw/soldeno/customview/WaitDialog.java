/*
 * Shows a busy indicator with an optional caption in one of two ways, chosen by parentView at each
 * show. It is either a dimmed overlay added over a given ViewGroup or, with no parent, a Dialog
 * built once and reused. dismiss and isShown branch on the same parentView, and the cancel and
 * touch setters act only on the dialog, doing nothing until a dialog-mode show has built it.
 */
package com.tw.soldeno.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.melvinor.ResourceIds;
import com.tw.soldeno.util.Logger;

public class WaitDialog {

    private static final String TAG = WaitDialog.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private Dialog dialog;
    private ViewGroup parentView;
    private TextView waitNameView;
    private WaitLayout waitLayout;


    public WaitDialog(Context context) {
        attachContext(context);
    }

    public WaitDialog(Context context, ViewGroup parentView) {
        attachContext(context);
        this.parentView = parentView;
    }

    /** Builds a new dialog holding the wait view. */
    private Dialog createDialog() {
        View contentView = inflateView(null);
        Dialog alertDialog = new Dialog(context, ResourceIds.Style.translucent_dialog);
        alertDialog.setContentView(contentView);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    private View inflateView(ViewGroup parent) {
        // With a null parent the inflated root comes back unattached; that root must be a
        // ViewGroup for the cast to hold.
        ViewGroup view = (ViewGroup) inflater.inflate(ResourceIds.Layout.dialog_wait, parent);
        view.setBackgroundResource(ResourceIds.Drawable.single_color);
        waitNameView = (TextView) view.findViewById(ResourceIds.Id.waitName);
        return view;
    }

    private void attachContext(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private void showWaitLayout(ViewGroup parent) {
        // An overlay still shown from an earlier call is taken down first, so dismiss leaves none.
        if (waitLayout != null && waitLayout.getParent() != null) {
            ((ViewGroup) waitLayout.getParent()).removeView(waitLayout);
        }
        waitLayout = new WaitLayout(context);
        // An alpha of 0x40 on black dims the parent at about a quarter opacity (64/255).
        waitLayout.setBackgroundColor(Color.parseColor("#40000000"));

        // The wait view is a fixed 300 by 300 pixel box, centred both ways in the overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300,300);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        View view = inflateView(null);
        waitLayout.addView(view, params);

        // Each call adds a new WaitLayout in place of the earlier one.
        parent.addView(waitLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }

    private boolean checkDialog() {
        if (null == dialog) {
            Logger.w(TAG, "setOnCancelListener fail, dialog is null.");
            return false;
        } else {
            return true;
        }
    }

    public void dismiss() {

        // Each call handles only one mode: with a parent set, an open dialog is left alone, and
        // the overlay is removed only while it is visible.
        if (null != parentView) {
            if (null != waitLayout && waitLayout.isShown()) {
                parentView.removeView(waitLayout);
            }
        } else {
            if (null != dialog && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isShown() {
        if (null != parentView) {
            if (null != waitLayout) {
                return waitLayout.isShown();
            }
        } else {
            if (null != dialog) {
                return dialog.isShowing();
            }
        }
        return false;
    }

    /**
     * Takes effect only after a dialog-mode show has created the dialog; before that, checkDialog
     * logs a warning and nothing changes.
     */
    public void setCancelable(boolean cancelable) {
        if (checkDialog()) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (checkDialog()) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (checkDialog()) {
            dialog.setOnCancelListener(listener);
        }
    }

    public void setParentView(ViewGroup parent) {
        parentView = parent;
    }

    public void show() {
        // Passes a null name, so the caption shows no text and the stored parentView decides the
        // mode.
        show(null);
    }

    public void show(ViewGroup parentView, String name) {
        // Overwrites the stored parent, so later dismiss and isShown calls follow the mode chosen
        // here; passing null switches to the dialog.
        this.parentView = parentView;
        if (this.parentView != null) {
            showWaitLayout(this.parentView);
        } else {
            if (dialog == null) {
                dialog = createDialog();
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
        // Runs in both modes and writes to the caption of whichever layout was inflated last.
        waitNameView.setText(name);
    }

    public void show(String name) {
        show(parentView, name);
    }
}
