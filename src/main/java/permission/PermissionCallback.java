/*
 * Receives the outcome of one permission request, matched by its request code.
 */
package permission;

public interface PermissionCallback {
    void onPermissionsGranted(int requestCode);

    void onPermissionsDenied(int requestCode);
}
