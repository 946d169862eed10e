/*
 * A caller builds the dialog with the current name and a callback, shows it, and may then call
 * showKeyboard to focus the field. Every confirm tap reads the field again, so repeated taps each
 * deliver the text as it stands at that moment, and the dialog stays open until the callback
 * closes it.
 */
package com.tw.soldeno.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.tw.soldeno.R;

/**
 * Dialog with the current name in an edit field and a confirm button. The confirm button hands
 * the field's text, unchecked, to NameEditCallback.back; the caller decides whether to dismiss.
 */
public class NameEditDialog extends Dialog {

    public interface NameEditCallback {
        void back(String input);
    }

    private EditText nameInput;

    public NameEditDialog(Context context, String currentName, final NameEditCallback callback) {
        super(context, R.style.translucent_dialog);
        View layout = View.inflate(context, R.layout.dialog_name_edit, null);
        // The layout is set with full width and its own height, so the dialog spans its window's
        // width but is only as tall as its content.
        setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameInput = (EditText) layout.findViewById(R.id.et_name_input);
        nameInput.setText(currentName);
        // Puts the cursor after the last character, so typing appends to the name instead of
        // landing at the start.
        nameInput.setSelection(nameInput.getText().length());
        ((Button) layout.findViewById(R.id.btn_name_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.back(nameInput.getText().toString());
            }
        });
    }

    /**
     * May be called from any thread (PersonInfoActivity calls it from a Timer); the focus and the
     * keyboard request are posted to the main thread.
     */
    public void showKeyboard() {
        // requestFocus and showSoftInput touch views, which must happen on the main thread.
        // Posting also defers them until the main thread's current work is done, even when this is
        // already called from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT marks the request as not made directly by the user, so the system
                // may decline to show the keyboard.
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
