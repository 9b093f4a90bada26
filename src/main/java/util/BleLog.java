/*
 * Log helpers format through BleUtil.format under one tag, and toasts use the application context,
 * so they work without a screen. Loading dialogs are kept per activity in a static map. Showing
 * one replaces that activity's earlier dialog, hideLoading dismisses and forgets it, and clear
 * drops the entries of destroyed screens.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.BaseApplication;

/**
 * Log lines, toasts and the loading dialog shown over a screen.
 */
public class BleLog {
    private static final String TAG = "BleLog";
    /**
     * Holds each activity until hideLoading or clear removes it; the map isn't synchronized, so
     * use it from the main thread.
     */
    private static final Map<Activity, Dialog> loadings = new HashMap<>();

    public static void info(String format, Object... args) {
        Log.i(TAG, BleUtil.format(format, args));
    }

    public static void info(int resId) {
        info(ResUtil.getString(resId));
    }

    public static void logE(String format, Object... args) {
        Log.e(TAG, BleUtil.format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, BleUtil.format(format, args));
    }

    public static void toast(String text) {
        Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void toastRes(int resId) {
        toast(ResUtil.getString(resId));
    }

    public static void showLoading(Activity activity, int resId) {
        // Closes any dialog still up for this screen, so each activity has at most one.
        hideLoading(activity);
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(resId));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        loadings.put(activity, dialog);
    }

    public static void hideLoading(Activity activity) {
        Dialog dialog = loadings.remove(activity);
        // A dialog that is already dismissed is only forgotten.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Forgets the loading dialogs of screens that are gone.
     */
    public static void clear() {
        Iterator<Activity> it = loadings.keySet().iterator();
        while (it.hasNext()) {
            // The dialogs of destroyed screens are forgotten without a dismiss.
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
    }
}
