package util;

import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    /**
     * Below API 31 these permissions are not runtime permissions, so the check passes. From 31 on,
     * both scan and connect must be granted.
     */
    public static boolean hasBluetoothPermissions() {
        return Build.VERSION.SDK_INT < 31 || (hasPermission("android.permission.BLUETOOTH_SCAN") && hasPermission("android.permission.BLUETOOTH_CONNECT"));
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions always pass.
     */
    public static boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            return hasPermission("android.permission.POST_NOTIFICATIONS");
        }
        return true;
    }

    public static boolean hasPermission(String permission) {
        int result = AppContext.context.getPackageManager().checkPermission(permission, AppContext.context.getPackageName());
        Logger2.debug(TAG, "hasPermission result = " + result + " permission = " + permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
