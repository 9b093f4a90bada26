/*
 * Text-input dialog that shows itself from its constructor with the given title and hint, and
 * answers through DialogCallk. Cancel sends "-1" and closes. Confirm sends the typed text and
 * closes, but empty input only shows a toast and leaves the dialog open.
 */
package com.jx.bledemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.bledemo.R;

import util.BleLog;

public class InputDialog extends Dialog implements View.OnClickListener {


    private TextView tvInputTitle;
    private EditText etInputContent;
    private DialogCallk dialogCallk;

    public InputDialog(Context context, DialogCallk dialogCallk, String title, String hint) {
        super(context, R.style.CustomDialog);
        // bindView already calls show(), so callers need not show the dialog themselves.
        bindView(hint, title);
        this.dialogCallk = dialogCallk;
    }


    private void bindView(String hint, String title) {
        this.setContentView(R.layout.dialog_input);

        etInputContent = findViewById(R.id.et_imput_content);
        tvInputTitle = findViewById(R.id.tv_imput_title);

        findViewById(R.id.tv_imput_cancel).setOnClickListener(this);
        findViewById(R.id.tv_imput_sure).setOnClickListener(this);
        etInputContent.setHint(hint);
        tvInputTitle.setText(title);
        this.show();
        // Touching outside does not close the dialog. The back key is not disabled here, and
        // closing that way sends nothing to dialogCallk.
        this.setCanceledOnTouchOutside(false);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_imput_cancel:
                dialogCallk.getData("-1");
                this.dismiss();
                break;
            case R.id.tv_imput_sure:
                // The check is for zero length only, so text made of spaces counts as content. On
                // empty input the method returns before any callback or dismiss.
                if (TextUtils.isEmpty(etInputContent.getText().toString())) {
                    BleLog.toast("内容不能为空");
                    return;
                }
                dialogCallk.getData(etInputContent.getText().toString());
                this.dismiss();
                break;
        }
    }

}
