/*
 * Colours an activity's status bar from a colour resource and can switch its icons to the dark
 * style.
 */
package util;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

public class StatusBarUtil {

    /**
     * Colours the status bar with a colour resource; darkIcons asks for dark icons on it.
     */
    public static void setColor(Activity activity, boolean darkIcons, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        if (darkIcons) {
            // Sets the system UI flags to the light-status-bar flag alone; with darkIcons false
            // the flags are left as they were.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
