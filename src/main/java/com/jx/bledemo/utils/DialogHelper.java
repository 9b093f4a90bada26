/*
 * Builds a loading dialog from the dialog_loading layout with the CustomDialog style; the caller
 * shows and dismisses it.
 */
package com.jx.bledemo.utils;

import android.app.Dialog;
import android.content.Context;

import com.jx.bledemo.R;

public class DialogHelper {

    /**
     * A loading dialog; its text view is tv_load_dialog.
     */
    public static Dialog getLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_loading);
        return dialog;
    }
}
