/*
 * Runs one permission round trip: onCreate turns the requested types into the missing permissions
 * and fires one request, onRequestPermissionsResult narrows permissionList to the denied ones and
 * then either ends or shows the settings dialog. Every exit goes through finishWithResult, which
 * checks permissionList again at that moment. Because the list is replaced after the answer, the
 * final result looks only at what was still denied.
 */
package com.oplus.melody.component.statement;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.coloros.oppopods.R;

import java.util.ArrayList;
import java.util.List;

import ge.ActivityLauncher;
import ui.base.MelodyBaseActivity;
import ui.dialog.DialogClickListener;
import util.IntentUtils;
import util.Logger2;
import util.PermissionUtils;

/**
 * See-through screen that asks for runtime permissions. The permission types come as a list in the
 * extra "key_permissions" (type_notifications, type_bluetooth, type_location, see ActivityLauncher)
 * or as one type in "route_value". The ones not granted yet are requested once (request code
 * 1002). When some stay denied and the system will not ask again, a dialog offers the app's page in
 * Settings (JumpCallback, handled by DialogClickListener action 0). The result is RESULT_OK when
 * everything asked for is granted.
 */
public class PermissionRqActivity extends MelodyBaseActivity {
    private static final String TAG = "PermissionRqActivity";
    public static final int REQUEST_CODE = 1002;

    /** The permissions still to be granted; the settings jump asks for these again. */
    public ArrayList<String> permissionList = new ArrayList<>();
    /**
     * Kept so onDestroy can dismiss it.
     */
    public AlertDialog jumpDialog;

    /** Click target of the go-to-settings dialog. */
    public static final class JumpCallback {
        public final PermissionRqActivity activity;

        public JumpCallback(PermissionRqActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The list extra wins; route_value is read only when the list is absent, and an empty
        // route_value adds nothing.
        ArrayList<String> types = intent != null ? intent.getStringArrayListExtra(ActivityLauncher.KEY_PERMISSIONS) : null;
        if (types == null) {
            types = new ArrayList<>();
            String type = IntentUtils.getStringExtra(intent, "route_value");
            if (!TextUtils.isEmpty(type)) {
                types.add(type);
            }
        }
        // Only permissions not held yet are kept, so one already granted is never asked for again.
        for (String permission : ActivityLauncher.toPermissions(types)) {
            if (!PermissionUtils.hasPermission(permission)) {
                this.permissionList.add(permission);
            }
        }
        Logger2.d(TAG, "onCreate types=" + types + " missing=" + this.permissionList);
        if (!this.permissionList.isEmpty()) {
            // Records the types, not the permissions, and only when at least one permission is
            // missing.
            ActivityLauncher.recordRequested(types);
        }
        // If nothing is missing, or requestPermissions returns false, the screen ends at once;
        // with an empty list the result is RESULT_OK.
        if (this.permissionList.isEmpty() || !PermissionUtils.requestPermissions(this, REQUEST_CODE, this.permissionList, false)) {
            finishWithResult();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean canAskAgain = false;
        // Walks both arrays only up to the shorter of the two lengths.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // One denied permission the system would still ask for is enough to skip the
                // dialog.
                canAskAgain |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        this.permissionList = new ArrayList<>(denied);
        // Example: A and B asked, A granted, B denied with no rationale: permissionList becomes
        // [B], canAskAgain stays false and the dialog shows; had B still allowed a rationale, the
        // screen would end with RESULT_CANCELED.
        if (denied.isEmpty() || canAskAgain) {
            finishWithResult();
        } else {
            showJumpDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings page (or from the second request): done either way.
        if (requestCode == REQUEST_CODE) {
            finishWithResult();
        }
    }

    /** Offers the app's settings page; cancelling the dialog ends the screen. */
    public void showJumpDialog() {
        // Showing a dialog on an activity that is finishing or destroyed fails, so nothing is
        // shown then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        this.jumpDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.melody_app_permission_rq_denied_message)
                .setPositiveButton(R.string.melody_ui_common_go_setting, new DialogClickListener(new JumpCallback(this), 0))
                .setNegativeButton(R.string.melody_ui_common_cancel, (dialog, which) -> finishWithResult())
                .setOnCancelListener(dialog -> finishWithResult())
                .create();
        this.jumpDialog.show();
    }

    private void finishWithResult() {
        // Starts true, so an empty permissionList gives RESULT_OK; a single permission still
        // missing turns it into RESULT_CANCELED.
        boolean granted = true;
        for (String permission : this.permissionList) {
            granted &= PermissionUtils.hasPermission(permission);
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the activity is destroyed leaks its window, so it is
        // dismissed first.
        AlertDialog dialog = this.jumpDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        this.jumpDialog = null;
        super.onDestroy();
    }
}
