/*
 * Gives a context whose resources follow the language tag saved in the app's shared preferences,
 * so strings and formats load in that language.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import config.PrefConfig;

public class LocaleHelper {

    /**
     * A context in the app's saved language; with none saved, the context as it is.
     */
    public static Context updateLocale(Context context) {
        String tag = context.getSharedPreferences(PrefConfig.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PrefConfig.KEY_LANGUAGE, null);
        if (tag == null) {
            return context;
        }
        // The current configuration is copied, so only the copy's locale changes and the context
        // passed in keeps its own.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(tag));
        return context.createConfigurationContext(configuration);
    }
}
