/*
 * Stateless static helpers: hex conversion for command frames and passwords, string formatting
 * that can't throw, and system lookups through the application instance or the given activity.
 */
package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.IllegalFormatException;
import java.util.Locale;

import app.BaseApplication;

/**
 * Byte, text and system helpers of the BLE screens.
 */
public class BleUtil {

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Two uppercase digits per byte, so {0x0A, 0xFF} gives "0AFF" and an empty array gives
            // "".
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /**
     * An odd count of digits reads as if a 0 led.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A pair that isn't hex throws NumberFormatException; "ABC" becomes "0ABC", giving
            // {0x0A, 0xBC}.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * True for one or more hex digits and nothing else: the text hexToBytes reads.
     */
    public static boolean isHex(String text) {
        // An empty string gives false.
        return text.matches("[0-9A-Fa-f]+");
    }

    /**
     * The password as the beacon holds it: hex digits in 6 bytes, zero-padded or cut.
     */
    public static byte[] pwdToBytes(String pwd) {
        // "1234" gives {0x12, 0x34, 0, 0, 0, 0}; with more than 12 digits only the first six bytes
        // are kept.
        byte[] data = new byte[6];
        byte[] content = hexToBytes(pwd);
        System.arraycopy(content, 0, data, 0, Math.min(data.length, content.length));
        return data;
    }

    public static int toUnsigned(byte b) {
        // Masks off sign extension, so byte -1 gives 255.
        return b & 0xFF;
    }

    public static byte toByte(int value) {
        // Keeps the low 8 bits, so 256 gives 0 and 255 gives -1.
        return (byte) value;
    }

    public static String format(String format, Object... args) {
        // With no arguments the text is returned as it is, so a stray % in a plain message can't
        // throw.
        if (args.length == 0) {
            return format;
        }
        try {
            // ENGLISH keeps digits and separators the same whatever the device locale; a bad
            // format string falls back to the raw text.
            return String.format(Locale.ENGLISH, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    public static String getText(TextView view) {
        // Trimmed of leading and trailing whitespace.
        return view.getText().toString().trim();
    }

    public static String getVersionName() {
        Context context = BaseApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty when the package can't be found.
            return "";
        }
    }

    public static String getCurrentProcessName() {
        ActivityManager manager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            // The running process whose pid matches this one; the result is null when none does.
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    public static void goToDesktop(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK opens the home screen as its own task; the app goes to the background and is
        // not closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().getDecorView();
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Request code 2: the BLE screens read the switch again when the settings return.
     */
    public static void openGpsSettings(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
