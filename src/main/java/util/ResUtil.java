/*
 * Reads strings, colours and string arrays through the application instance from BaseApplication,
 * so callers need no context of their own; formatted strings are built by BleUtil.format.
 */
package util;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.BaseApplication;

/**
 * The app's resources, read through the application so that no screen is needed.
 */
public class ResUtil {

    public static String getString(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        // Looks up the string first, then hands it and args to BleUtil.format, so the format rules
        // are that method's.
        return BleUtil.format(getString(resId), args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(BaseApplication.getInstance(), resId);
    }

    public static String[] getStringArray(int resId) {
        return BaseApplication.getInstance().getResources().getStringArray(resId);
    }

    /**
     * Drawable resource ids for the four sides; 0 leaves a side empty.
     */
    public static void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
        // Bounds come from each drawable's intrinsic size, so no setBounds call is needed before
        // this.
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
