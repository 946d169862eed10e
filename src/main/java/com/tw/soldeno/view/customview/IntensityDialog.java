/*
 * Builds a dialog for stepping an intensity value up or down, with a title, a value label, an add
 * button, a less button and a cancel image button; outside touches do not cancel it.
 * IntensityBuilder stores texts and listeners from chained setters. create() inflates the layout,
 * hides the add or less button when its text is null, wires the listeners and keeps the created
 * views in builder fields. After create(), the builder's getters hand those views out so callers
 * can change the label or buttons while the dialog is open, and the static lastDialog holds the
 * newest dialog.
 */
package com.tw.soldeno.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tw.soldeno.R;

public class IntensityDialog extends Dialog {
    /**
     * Null until the first create(); each later create() replaces it.
     */
    public static IntensityDialog lastDialog; // 最近一次创建的对话框
    public IntensityDialog(Context context) {
        super(context);
    }

    public IntensityDialog(Context context, int theme) {
        super(context, theme);
    }

    public static IntensityDialog getDialog() {
        return lastDialog;
    }

    public static class IntensityBuilder {
        private Context context;
        private String title;
        private String message;
        private String addButtonText;
        private String lessButtonText;
        /**
         * Filled only by create(); until then getButtonAdd, getButtonLess and getTextView return
         * null.
         */
        private Button addButton;
        private Button lessButton;
        private OnClickListener addListener;
        private OnClickListener lessListener;
        private OnClickListener cancelListener;
        private TextView intensityView;

        public IntensityBuilder(Context context) {
            this.context = context;
        }

        public IntensityDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final IntensityDialog dialog = new IntensityDialog(context, R.style.translucent_dialog);
            // Outside touches never cancel this dialog; back-key behaviour is left at the default.
            dialog.setCanceledOnTouchOutside(false);
            View layout = inflater.inflate(R.layout.dialog_choose_intensity, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // setTitle
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // setMessage
            intensityView= (TextView) layout.findViewById(R.id.show_intensity);
            // A null message shows an empty label, since TextView treats null text as empty.
            intensityView.setText(message);

            // set the add button
            addButton= (Button) layout.findViewById(R.id.intensity_up);
            // The add button view is stored even when it is hidden below, so getButtonAdd()
            // returns it either way.
            if (addButtonText != null) {
                addButton.setText(addButtonText);
                if (addListener != null) {
                    ((Button) layout.findViewById(R.id.intensity_up))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The add listener is told BUTTON_POSITIVE and the less
                                    // listener BUTTON_NEGATIVE; both receive the dialog so they
                                    // can dismiss it.
                                    addListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

                                }
                            });
                }
            } else {
                // if no add button just set the visibility to GONE
                layout.findViewById(R.id.intensity_up).setVisibility(View.GONE);
            }

            // set the cancel button
            if (cancelListener!= null) {
                    ((ImageButton) layout.findViewById(R.id.intensity_cancle))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The cancel button is always shown; without a listener it
                                    // does nothing, and with one the listener receives
                                    // BUTTON_POSITIVE, the same code the add button sends.
                                    cancelListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

                                }
                            });
                }


            // set the less button
            if (lessButtonText != null) {
                // lessButton is assigned only in this branch, so without less text getButtonLess()
                // stays null or keeps a view from an earlier create().
                lessButton= (Button) layout.findViewById(R.id.intensity_down);
                lessButton.setText(lessButtonText);
                if (lessListener != null) {
                    ((Button) layout.findViewById(R.id.intensity_down))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                   lessListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no less button just set the visibility to GONE
                layout.findViewById(R.id.intensity_down).setVisibility(View.GONE);
            }
            // Recorded so getDialog() can reach the newest dialog from elsewhere.
            IntensityDialog .lastDialog = dialog;
            return dialog;
        }

        /**
         * Returns views from the newest create(); calling create() again on the same builder
         * replaces them.
         */
        public Button getButtonAdd(){
            return addButton;
        }
        public Button getButtonLess(){
            return lessButton;
        }
        public TextView getTextView(){
            return intensityView;
        }
        /**
         * Set the Dialog title from resource
         */
        public IntensityBuilder setTitle(int title) {
            // The cast to String works for plain string resources; styled text would throw
            // ClassCastException.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public IntensityBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public IntensityBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public IntensityBuilder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }


        /**
         * Set the add button resource and it's listener
         */
        public IntensityBuilder setAddButton(int addButtonText, OnClickListener listener) {
            this.addButtonText = (String) context.getText(addButtonText);
            this.addListener = listener;
            return this;
        }

        public IntensityBuilder setAddButton(String addButtonText, OnClickListener listener) {
            this.addButtonText = addButtonText;
            this.addListener = listener;
            return this;
        }

        /**
         * Takes only a listener; the cancel button keeps the layout's own look.
         */
        public IntensityBuilder setCancleButton( OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }



        /**
         * Set the less button resource and it's listener
         */
        public IntensityBuilder setLessButton(int lessButtonText,
                                                 
                                                 OnClickListener listener) {
            this.lessButtonText = (String) context.getText(lessButtonText);
            this.lessListener = listener;
            return this;
        }

        /**
         * Null text hides the less button in create(), regardless of the listener.
         */
        public IntensityBuilder setLessButton(String lessButtonText,
                                                 
                                                 OnClickListener listener) {
            this.lessButtonText = lessButtonText;
            this.lessListener = listener;
            return this;
        }

    }

}
