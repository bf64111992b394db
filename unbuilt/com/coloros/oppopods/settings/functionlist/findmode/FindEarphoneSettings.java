/*
 * Hosts the find-earphone screen. onCreate prepares the shared dialog manager, registers for
 * device events, picks a fragment based on whether the launching intent has extras, and, unless
 * permission checks are skipped, asks for runtime permissions. Permission results come back
 * through onActivityResult and onRequestPermissionsResult. They go either to the
 * RuntimePermissionAlert or to a callback stored by checkReadPhoneStatePermission. The overridden
 * finish tells the dialog manager the activity is done, and the listener registered in onCreate is
 * removed in onDestroy.
 */
package com.coloros.oppopods.settings.functionlist.findmode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.settingslib.bluetooth.h;
import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.bluetooth.DeviceEventManager;
import com.coloros.oppopods.bluetooth.DeviceEventManager.ConnectionListener;
import com.coloros.oppopods.utils.AnalyticsTracker;
import com.coloros.oppopods.utils.AppEnvironment;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.widgets.RuntimePermissionAlert;

import java.util.Arrays;

public class FindEarphoneSettings extends BaseActivity implements ConnectionListener {
    private static final String TAG = "FindEarphoneSettings";
    private RuntimePermissionAlert runtimePermissionAlert;
    private RuntimePermissionAlert.PermissionCallback permissionCallback;

    @Override
    public void handleFinishCode(int state) {
        // Only finish codes 10 and 13 close the screen; any other code is ignored.
        if (10 == state || 13 == state) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish(), so closing through handleFinishCode, the permission
        // check or the back key all mark the activity as finished in the dialog manager.
        AppDialogManager.getInstance().setActivityFinished(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.log(TAG, "onActivityResult resultCode = " + resultCode);
        // For request 1002, the screen closes if any of the three permissions is still missing.
        // The null check limits this to the case where onCreate created the alert.
        if (!AppEnvironment.isPermissionCheckSkipped() && requestCode == 1002) {
            if (this.runtimePermissionAlert != null && !RuntimePermissionAlert.hasPermissions(new String[]{"android.permission.READ_PHONE_STATE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"})) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppDialogManager.getInstance().init(OppoPodsApp.getAppContext());
        // This is paired with unregisterListener in onDestroy, so the listener is registered only
        // while the activity exists.
        DeviceEventManager.getInstance().registerListener((ConnectionListener) this);
        setupFragment();
        // When checks are skipped, runtimePermissionAlert stays null. The permission result
        // handler then does nothing, and checkReadPhoneStatePermission returns false.
        if (!AppEnvironment.isPermissionCheckSkipped()) {
            // nothing to do once the permissions are granted
            this.runtimePermissionAlert = new RuntimePermissionAlert(this, () -> {});
            this.runtimePermissionAlert.checkAndRequestPermissions();
        }
        AnalyticsTracker.track();
    }

    @Override
    protected void onDestroy() {
        DeviceEventManager.getInstance().unregisterListener((ConnectionListener) this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. finish() runs first, and the default key handling
        // still runs afterwards.
        if (keyCode == 4) {
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.log(TAG, "onActivityResult requestCode = " + requestCode + " permissions = " + Arrays.toString(permissions) + " grantResults= " + Arrays.toString(grantResults) + " mRuntimePermissionAlert = " + this.runtimePermissionAlert);
        RuntimePermissionAlert alert = this.runtimePermissionAlert;
        if (alert != null) {
            // Request 1001 goes to the alert. Request 1005 answers checkReadPhoneStatePermission
            // and is reported to the stored callback. Other request codes are ignored.
            if (requestCode == 1001) {
                alert.handlePermissionsResult(requestCode, permissions, grantResults);
            } else if (requestCode == 1005) {
                // With no stored callback there is no one to notify of the 1005 result.
                if (this.permissionCallback == null) {
                    return;
                }
                boolean b = alert.isPermissionGranted(permissions, grantResults);
                LogUtils.log(TAG, "onActivityResult hasPermission = " + b);
                if (b) {
                    this.permissionCallback.onPermissionGranted();
                } else {
                    this.permissionCallback.onPermissionDenied();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The three ConnectionListener events are received but not acted on here.
     */
    @Override // com.coloros.oppopods.bluetooth.DeviceEventManager.ConnectionListener
    public void onDeviceEvent(String address, int state) {
    }

    @Override // com.coloros.oppopods.bluetooth.DeviceEventManager.ConnectionListener
    public void onConnectionStateChanged(String address, int state) {
    }

    @Override // com.coloros.oppopods.bluetooth.DeviceEventManager.ConnectionListener
    public void onDeviceChanged(h device, int state) {
    }

    protected String getFragmentClassName() {
        return FindModeController.class.getName();
    }

    /**
     * Without intent extras, FindDeviceFragment is shown. With extras, the class from
     * getFragmentClassName is created with those extras and the "title" argument.
     */
    public void setupFragment() {
        if (getIntentExtras() == null) {
            this.currentFragment = createFragment(FindDeviceFragment.class.getName());
        } else {
            this.currentFragment = createFragment(getFragmentClassName(), getIntentExtras(), "title");
        }
    }

    /**
     * The callback is stored before delegating, so the later 1005 result can reach it. With no
     * alert, the callback is not stored and the method returns false.
     */
    public boolean checkReadPhoneStatePermission(RuntimePermissionAlert.PermissionCallback callback) {
        LogUtils.log(TAG, "checkReadPhoneStatePermission = " + callback);
        RuntimePermissionAlert alert = this.runtimePermissionAlert;
        if (alert != null) {
            this.permissionCallback = callback;
            return alert.checkReadPhoneStatePermission();
        }
        LogUtils.log(TAG, "checkReadPhoneStatePermission false ");
        return false;
    }
}
