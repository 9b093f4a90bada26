/*
 * Builds the library's CommonDialog with the privacy title and notice, and turns its two button
 * callbacks into calls on a PrivacyCallback.
 */
package com.jx.bledemo.dialogs;

import android.content.Context;
import android.view.View;

import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.jx.bledemo.R;

import util.ResUtil;

/**
 * Asks the user to accept the privacy policy: the right button (OK) accepts and closes, the left
 * one (Cancel) declines.
 */
public class PrivacyDialog extends CommonDialog {

    public PrivacyDialog(Context context, final PrivacyCallback callback) {
        super(context, ResUtil.getString(R.string.privacy_policy), ResUtil.getString(R.string.privacy_policy_notice), new DialogCallback() {
            @Override
            public void onConfirm() {
                callback.onDecline();
            }

            @Override
            public void onOtherClick() {
                callback.onAccept();
            }

            @Override
            public boolean shouldDismiss() {
                return true;
            }
        });
    }

    /**
     * After the common dialog has handled the click, a click on tvRight also closes this dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvRight) {
            dismiss();
        }
    }

    /**
     * One of the two methods is called for each button press.
     */
    public interface PrivacyCallback {
        void onAccept();

        void onDecline();
    }
}
