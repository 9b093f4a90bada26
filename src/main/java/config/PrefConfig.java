/*
 * The shared-preferences file name and the keys stored in it.
 */
package config;

public class PrefConfig {
    public static final String PREFS_NAME = "bledemo_prefs";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_PRIVACY_AGREED = "privacy_agreed";
}
