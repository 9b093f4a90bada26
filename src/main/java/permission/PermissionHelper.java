/*
 * requestPermissions asks the system only when some permission is still missing, and then asks for
 * the whole set; when all are held it calls onPermissionsGranted at once. The screen must pass the
 * system's answer from its result callback to handleActivityResult or handleFragmentResult. These
 * report denied if any result is not granted. The activity or fragment must implement
 * PermissionCallback, or the cast fails.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for runtime permissions; the screen, a PermissionCallback, hears the answer.
 */
public class PermissionHelper {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // An empty list passes through the loop and is reported as granted at once.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        ((PermissionCallback) activity).onPermissionsGranted(requestCode);
    }

    public static void handleActivityResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatch((PermissionCallback) activity, requestCode, grantResults);
    }

    public static void handleFragmentResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatch((PermissionCallback) fragment, requestCode, grantResults);
    }

    private static void dispatch(PermissionCallback callback, int requestCode, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionsDenied(requestCode);
                return;
            }
        }
        callback.onPermissionsGranted(requestCode);
    }
}
