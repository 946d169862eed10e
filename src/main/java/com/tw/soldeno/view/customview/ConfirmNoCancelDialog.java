/*
 * Builds a themed confirm dialog from a fixed layout. It has a title, an optional message or
 * custom body and up to two buttons, and touches outside it cannot cancel it.
 * ConfirmNoCancelBuilder collects texts and listeners through chained setters. create() then
 * inflates the layout, hides each button whose text was never set, wires the listeners and stores
 * the result in the static lastDialog so getDialog() can reach it. create() does not show the
 * dialog, and nothing here dismisses it on a click; a listener has to do that.
 */
package com.tw.soldeno.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tw.soldeno.R;

public class ConfirmNoCancelDialog extends Dialog {
    /**
     * Overwritten by each create(); it stays null until the first one and then holds the newest
     * dialog and, through it, its context.
     */
    public static ConfirmNoCancelDialog lastDialog; // 最近一次创建的对话框

    public ConfirmNoCancelDialog(Context context) {
        super(context);
    }

    public ConfirmNoCancelDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ConfirmNoCancelDialog getDialog() {
        return lastDialog;
    }

    /**
     * Setters may be called in any order and repeated; the last value wins, and create() reads
     * them all at that moment.
     */
    public static class ConfirmNoCancelBuilder {
        private Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;

        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public ConfirmNoCancelBuilder(Context context) {
            this.context = context;
        }

        public ConfirmNoCancelDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmNoCancelDialog dialog = new ConfirmNoCancelDialog(
                    context, R.style.translucent_dialog);
            View layout = inflater.inflate(
                    R.layout.confirm_no_cancle_dialog, null);
            // The layout is first added as content with full width and wrapped height;
            // setContentView below then replaces the content with the same view.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Blocks outside touches only; the back key can still cancel, since setCancelable is
            // left unchanged.
            dialog.setCanceledOnTouchOutside(false);
            // setTitle
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // set the positive button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // A button with text but no listener stays visible, and clicks on it do nothing,
                // not even closing the dialog.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Passes the dialog itself so the listener can dismiss it.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton)
                        .setVisibility(View.GONE);
            }

            // set the negative button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                // Same rule as the positive button: visible text without a listener gives a button
                // that does nothing.
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no negative button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }

            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set add the content view to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // By now a non-null message has taken the body and any content view was ignored; with
            // neither set, the layout's own body stays.
            dialog.setContentView(layout);
            // Recorded only after the layout is complete, so getDialog() returns a fully built
            // dialog.
            ConfirmNoCancelDialog.lastDialog = dialog;
            return dialog;
        }

        /**
         * Set the Dialog title from resource
         */
        public ConfirmNoCancelBuilder setTitle(int title) {
            // getText returns a CharSequence; the cast holds for plain string resources, while
            // styled text would throw ClassCastException.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public ConfirmNoCancelBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog. If a message is set, the
         * contentView is not added to the Dialog...
         */
        public ConfirmNoCancelBuilder setContentView(View v) {
            // Used only when no message is set; it is laid out to fill the body.
            this.contentView = v;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public ConfirmNoCancelBuilder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public ConfirmNoCancelBuilder setMessage(String message) {
            this.message = message;
            return this;
        }



        /**
         * Set the positive button resource and it's listener
         */
        public ConfirmNoCancelBuilder setPositiveButton(int positiveButtonText,
                                                OnClickListener listener) {
            // Passing a null listener keeps the button visible but without a click handler.
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public ConfirmNoCancelBuilder setPositiveButton(String positiveButtonText,
                                                OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }



        /**
         * Set the negative button resource and it's listener
         */
        public ConfirmNoCancelBuilder setNegativeButton(int negativeButtonText,
                                                OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Passing null text hides this button in create(), whatever listener is given.
         */
        public ConfirmNoCancelBuilder setNegativeButton(String negativeButtonText,
                                                OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }
    }
}
