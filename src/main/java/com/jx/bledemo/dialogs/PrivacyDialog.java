package com.jx.bledemo.dialogs;

import android.content.Context;

import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.jx.bledemo.R;

import util.ResUtil;

/**
 * Asks the user to accept the privacy policy: the left button accepts, the right one declines.
 */
public class PrivacyDialog extends CommonDialog {

    public PrivacyDialog(Context context, final PrivacyCallback callback) {
        super(context, ResUtil.getString(R.string.privacy_policy), ResUtil.getString(R.string.privacy_policy_notice), new DialogCallback() {
            @Override
            public void onConfirm() {
                callback.onAccept();
            }

            @Override
            public void onOtherClick() {
                callback.onDecline();
            }

            @Override
            public boolean shouldDismiss() {
                return true;
            }
        });
    }

    public interface PrivacyCallback {
        void onAccept();

        void onDecline();
    }
}
