/*
 * Reads and writes the privacy agreement flag in the app's shared preferences, which needs the
 * application to have been created first.
 */
package privacy;

import android.content.Context;
import android.content.SharedPreferences;

import app.BaseApplication;
import config.PrefConfig;

public class PrivacySettings {

    private static SharedPreferences preferences() {
        return BaseApplication.getInstance().getSharedPreferences(PrefConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAgreed() {
        // False until setAgreed stores true.
        return preferences().getBoolean(PrefConfig.KEY_PRIVACY_AGREED, false);
    }

    public static void setAgreed(boolean agreed) {
        // apply writes to disk in the background.
        preferences().edit().putBoolean(PrefConfig.KEY_PRIVACY_AGREED, agreed).apply();
    }
}
