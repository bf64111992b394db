package util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Asks for the permissions of the list that are not granted yet. When the system will no
     * longer show its dialog for any of them (the user denied them before and chose not to be
     * asked again) and openSettingsWhenDenied is set, the app's page in Settings is opened
     * instead, where the user can grant them by hand. Returns true when a dialog or the settings
     * page was started.
     */
    public static boolean requestPermissions(Activity activity, int requestCode, List<String> permissions, boolean openSettingsWhenDenied) {
        if (activity == null || permissions == null || permissions.isEmpty()) {
            Logger2.log(5, TAG, "requestPermissions activity or permissions is empty");
            return false;
        }
        List<String> missing = new ArrayList<>();
        boolean canAsk = false;
        for (String permission : permissions) {
            if (hasPermission(permission)) {
                continue;
            }
            missing.add(permission);
            // Never asked before, or denied once: the system dialog still shows.
            if (!wasAsked(permission) || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                canAsk = true;
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        if (canAsk || !openSettingsWhenDenied) {
            for (String permission : missing) {
                AppContext.context.getSharedPreferences(PREFS_ASKED, 0).edit().putBoolean(permission, true).apply();
            }
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
            return true;
        }
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            Logger2.log(6, TAG, "requestPermissions open settings failed", e);
            return false;
        }
    }

    private static final String PREFS_ASKED = "melody-permission-asked";

    private static boolean wasAsked(String permission) {
        return AppContext.context.getSharedPreferences(PREFS_ASKED, 0).getBoolean(permission, false);
    }
}
