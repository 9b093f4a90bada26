/*
 * Confirmation dialog that shows itself as soon as it is built. Cancel reports "-1" through
 * DialogCallk and closes. Confirm closes without calling back, so the callback only ever receives
 * the cancel value.
 */
package com.jx.bledemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jx.bledemo.R;

public class SelectDialog extends Dialog implements View.OnClickListener {

    private DialogCallk dialogCallk;

    public SelectDialog(Context context, DialogCallk dialogCallk) {
        super(context, R.style.CustomDialog);
        bindView();
        this.dialogCallk = dialogCallk;
    }


    private void bindView() {
        this.setContentView(R.layout.dialog_select);
        findViewById(R.id.tv_imput_cancel).setOnClickListener(this);
        findViewById(R.id.tv_imput_sure).setOnClickListener(this);
        // Shown from the constructor; callers need not call show().
        this.show();
        // An outside touch does not dismiss the dialog. A back-key close sends no callback.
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
                // No call to dialogCallk on confirm; the dialog just closes.
                this.dismiss();
                break;

        }
    }

}
