/*
 * Title and hint come from the constructor and are applied in onCreate; the callback judges each
 * password and receives the one it accepts.
 */
package com.jx.bledemo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.bledemo.R;

import util.BleLog;
import util.BleUtil;

/**
 * Asks for the beacon's password. Confirm hands on a password that the callback accepts and
 * closes; Cancel closes.
 */
public class PwdDialog extends Dialog implements View.OnClickListener {
    private final String title;
    private final String hint;
    private final PwdCallback callback;
    private EditText input;

    public PwdDialog(Context context, String title, String hint, PwdCallback callback) {
        super(context, R.style.CommonDialog);
        this.title = title;
        this.hint = hint;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_input);
        // Touching outside doesn't close it, but the back key still can, and then onCancel isn't
        // called.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        input = findViewById(R.id.etInput);
        input.setHint(hint);
        // Masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        findViewById(R.id.tvLeft).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only tvLeft and tvRight have this listener, so any other view that arrives here is
        // tvRight, the confirm button.
        if (view.getId() == R.id.tvLeft) {
            callback.onCancel();
            dismiss();
            return;
        }
        // The text is trimmed, so surrounding spaces never reach the check.
        String pwd = BleUtil.getText(input);
        // A rejected password shows a toast and leaves the dialog open for another try.
        if (!callback.isValidPassword(pwd)) {
            BleLog.toastRes(R.string.invalid_parameter);
            return;
        }
        // The callback gets the password before the dialog closes.
        callback.onConfirm(pwd);
        dismiss();
    }

    public interface PwdCallback {
        void onCancel();

        boolean isValidPassword(String pwd);

        void onConfirm(String pwd);
    }
}
