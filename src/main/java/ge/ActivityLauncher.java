/*
 * Maps abstract permission types to Android permission names and requests them, either directly
 * through ActivityCompat or by starting PermissionRqActivity with the same bundle. Before a direct
 * request, recordRequested updates MelodyPreferences. An instance belongs to one Fragment and
 * keeps at most one rationale dialog: a second showRationale while it is open only replaces the
 * message, and dismiss clears the reference.
 */
package ge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.coloros.oppopods.R;
import com.oplus.melody.component.statement.PermissionRqActivity;

import app.helper.MelodyPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import util.Logger2;

/**
 * Runtime-permission requests of the app. The static launchers ask the system for the permission
 * types listed under "key_permissions" (type_notifications, type_bluetooth, type_location); an
 * instance shows the rationale dialog of one screen, whose button opens the app's settings page.
 */
public final class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";
    public static final String KEY_PERMISSIONS = "key_permissions";

    /** Maps a permission result of the owner's page; kept with the launcher that shows it. */
    public interface ResultMapper {
    }

    public final Fragment fragment;
    public final ResultMapper mapper;
    /** False stops the rationale dialog from being shown again. */
    public boolean enabled = true;
    /**
     * The dialog last shown; it is kept so a repeated call updates it instead of stacking a second
     * one.
     */
    public AlertDialog dialog;

    public ActivityLauncher(Fragment fragment, ResultMapper mapper) {
        this.fragment = fragment;
        this.mapper = mapper;
    }

    /** Shows why the screen needs a permission; the positive button opens the settings page. */
    public void showRationale(CharSequence message) {
        Context context = fragment.getContext();
        // A null context means the fragment is not attached, so no dialog can be built.
        if (context == null || !enabled) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(message);
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.melody_ui_common_confirm,
                (DialogInterface d, int which) -> launchPermissionPage(context));
        builder.setNegativeButton(R.string.melody_ui_common_cancel, null);
        // The shown dialog is kept for the isShowing checks and for dismiss().
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Asks for the permissions of the types in bundle["key_permissions"]. */
    public static void launch(Activity activity, Bundle bundle, int requestCode) {
        // A null bundle or a missing key gives null types, which toPermissions turns into an empty
        // array.
        ArrayList<String> types = bundle == null ? null : bundle.getStringArrayList(KEY_PERMISSIONS);
        String[] permissions = toPermissions(types);
        // On older Android releases the notification and Bluetooth types map to nothing, so the
        // whole request may be skipped, and the preferences are then left untouched.
        if (permissions.length == 0) {
            Logger2.debug(TAG, "launch: nothing to request");
            return;
        }
        // Preferences are updated before the system dialog appears, whatever the user later
        // answers.
        recordRequested(types);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Notes that notifications or location were asked for, so the pages that ask only on the
     * first request (MelodyPreferences.isFirstRequestNotificationPermission and
     * "is_first_request_permission") do not ask again by themselves.
     */
    public static void recordRequested(List<String> types) {
        if (types == null) {
            return;
        }
        if (types.contains("type_notifications")) {
            MelodyPreferences.setFirstRequestNotificationPermission(false);
        }
        if (types.contains("type_location")) {
            // Location uses a separate first-request flag, which is cleared here.
            MelodyPreferences.clearFirstRequestPermission();
        }
    }

    /** Asks for the Bluetooth permissions (the app cannot work without them). */
    public static void launch(Activity activity) {
        ArrayList<String> types = new ArrayList<>();
        types.add("type_bluetooth");
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_PERMISSIONS, types);
        // 1002 is the request code under which the activity receives the permission result.
        launch(activity, bundle, 1002);
    }

    /**
     * Opens PermissionRqActivity with the bundle as its extras (it asks for the "key_permissions"
     * types and explains refusals); the caller gets its result under requestCode.
     */
    public static void launchForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, PermissionRqActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the app's system settings page, where the user grants permissions by hand. */
    public static void launchPermissionPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's own details page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "launchPermissionPage", e);
        }
    }

    /**
     * Translates types to permission names in first-seen order, without duplicates, and ignores
     * unknown types and null. For example, [type_location, type_bluetooth, type_location] on API
     * 31 gives FINE, COARSE, BLUETOOTH_CONNECT and BLUETOOTH_SCAN; on API 30 it gives only the two
     * location permissions.
     */
    public static String[] toPermissions(List<String> types) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (types != null) {
            for (String type : types) {
                if ("type_notifications".equals(type)) {
                    // POST_NOTIFICATIONS exists only from API 33; before that, notifications need
                    // no runtime grant.
                    if (Build.VERSION.SDK_INT >= 33) {
                        result.add("android.permission.POST_NOTIFICATIONS");
                    }
                } else if ("type_bluetooth".equals(type)) {
                    // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from API
                    // 31.
                    if (Build.VERSION.SDK_INT >= 31) {
                        result.add("android.permission.BLUETOOTH_CONNECT");
                        result.add("android.permission.BLUETOOTH_SCAN");
                    }
                } else if ("type_location".equals(type)) {
                    result.add("android.permission.ACCESS_FINE_LOCATION");
                    result.add("android.permission.ACCESS_COARSE_LOCATION");
                }
            }
        }
        return result.toArray(new String[0]);
    }
}
