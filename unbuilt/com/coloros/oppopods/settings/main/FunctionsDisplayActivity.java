/*
 * Hosts a fragment-based screen for a Bluetooth device and gates its startup on the privacy
 * statement and runtime permissions. onCreate sets up the dialog manager, registers for device
 * events, builds the fragment from the intent extras and sets the title, then runs the privacy and
 * permission check before logging an analytics event. On non-export builds an unagreed statement
 * is shown first, and the permission alert and service start wait for onStatementAgreed; an
 * already-agreed statement leads straight to the alert and the service check. Export builds only
 * make sure the core and assist services are running. Device events stay registered from onCreate
 * until onDestroy.
 */
package com.coloros.oppopods.settings.main;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.settingslib.bluetooth.h;
import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.bluetooth.DeviceEventManager;
import com.coloros.oppopods.settings.functionlist.findmode.FindDeviceFragment;
import com.coloros.oppopods.statement.StatementHelper;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.utils.AnalyticsTracker;
import com.coloros.oppopods.utils.AppEnvironment;
import com.coloros.oppopods.utils.ImageNameUtils;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.utils.ScreenUtils;
import com.coloros.oppopods.widgets.RuntimePermissionAlert;

import java.util.Arrays;

public class FunctionsDisplayActivity extends BaseActivity implements DeviceEventManager.ConnectionListener, StatementHelper.Callback {

    /**
     * Set only on non-export builds when a permission request is still needed;
     * onRequestPermissionsResult does nothing while it is null.
     */
    private RuntimePermissionAlert runtimePermissionAlert;
    /**
     * Created lazily the first time the statement is found unagreed; released and cleared in
     * onDestroy.
     */
    private StatementHelper statementHelper;

    /**
     * Three outcomes: non-export and unagreed shows the statement with true and leaves the rest to
     * onStatementAgreed; non-export and agreed shows the permission alert and then checks
     * services; export only checks services.
     */
    private void checkPrivacyAndPermission() {
        if (!AppEnvironment.isExportVersion()) {
            if (!ScreenUtils.isStatementAgreed(this)) {
                if (statementHelper == null) {
                    statementHelper = new StatementHelper(this, this);
                }

                statementHelper.show(true);
            } else {
                showPermissionAlert();
                // 检查是否需要重启服务
                checkCoreService();
            }
        } else {
            // 检查是否需要重启服务
            checkCoreService();
        }
    }

    /**
     * Both services must be up together: if either one is down, both start calls are made again;
     * when both run, nothing happens.
     */
    private void checkCoreService() {
        boolean isRunning = ScreenUtils.isCoreServiceRunning(OppoPodsApp.getAppContext()) && ScreenUtils.isAssistServiceRunning(OppoPodsApp.getAppContext());

        if (!isRunning) {
            ScreenUtils.startCoreService(OppoPodsApp.getAppContext());
            ScreenUtils.startAssistService(OppoPodsApp.getAppContext());
            LogUtils.info("FunctionsDisplayActivity", "checkCoreService !isCoreServiceAllRunning, start to start Core service");
            // Only a FunctionsDisplayFragment is told about the restart, on the main handler 2000
            // ms after the start calls; the field is read again when the delayed task runs.
            if (currentFragment instanceof FunctionsDisplayFragment) {
                MainHandler.getHandler().postDelayed(() -> ((FunctionsDisplayFragment) currentFragment).onCoreServiceStarted(), 2000);
            }
        }
    }


    /**
     * Returns at once on export builds, so callers need no build check of their own; otherwise a
     * new alert with an empty callback is built each time a request is still needed.
     */
    private void showPermissionAlert() {
        if (AppEnvironment.isExportVersion()) {
            return;
        }

        if (ScreenUtils.needRequestPermission(this)) {
            runtimePermissionAlert = new RuntimePermissionAlert(this, () -> {
            });

            // The alert is kept in the field even when it is not shown because another permission
            // dialog is up, so a later permission result can still reach it.
            if (!ScreenUtils.isPermissionDialogShowing()) {
                runtimePermissionAlert.show();
            }
        }
    }

    /**
     * Acts only on request code 1007, on non-export builds, with an alert present: if any
     * permission in the result was refused, the need-request flag is set to false and the alert is
     * told fine location was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.debug("FunctionsDisplayActivity", "onActivityResult requestCode = " + requestCode + " permissions = " + Arrays.toString(permissions) + " grantResults= " + Arrays.toString(grantResults) + " mRuntimePermissionAlert = " + runtimePermissionAlert);

        if (runtimePermissionAlert != null && !AppEnvironment.isExportVersion()) {
            switch (requestCode) {
                case 1007:
                    if (!runtimePermissionAlert.isAllGranted(permissions, grantResults)) {
                        ScreenUtils.setNeedRequestPermission(this, false);
                        runtimePermissionAlert.onPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION, false);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * States 10 and 13 close the screen; every other value is ignored.
     */
    @Override
    public void onBluetoothStateChanged(int state) {
        if (10 == state || 13 == state) {
            finish();
        }
    }

    /**
     * Every finish call, whether from the back key, the home item or a Bluetooth state, passes
     * through here, so the dialog manager is marked finished after the platform finish.
     */
    @Override
    public void finish() {
        super.finish();

        AppDialogManager.getInstance().setActivityFinished(true);
    }

    /**
     * Same steps as an already-agreed start, except both services start without the running check,
     * no fragment is notified, and ImageNameUtils records the acceptance.
     */
    @Override
    public void onStatementAgreed() {
        showPermissionAlert();
        ScreenUtils.startCoreService(OppoPodsApp.getAppContext());
        ScreenUtils.startAssistService(OppoPodsApp.getAppContext());
        ImageNameUtils.onPrivacyAccepted(OppoPodsApp.getAppContext());
    }

    /**
     * Order matters: the dialog manager is initialised before any dialog can appear, and
     * currentFragment exists before checkPrivacyAndPermission, whose service check reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppDialogManager.getInstance().init(OppoPodsApp.getAppContext());

        DeviceEventManager.getInstance().registerListener(this);

        initFragment();

        // Replaces any title BaseActivity.onCreate took from the intent or the title extra.
        setTitle(getTitleText());

        checkPrivacyAndPermission();
        AnalyticsTracker.trackFunctionsDisplay();
    }

    /**
     * The connection callbacks below are required by the listener interface and need no handling
     * on this screen.
     */
    @Override
    public void onConnectionStateChanged(h device, int connectState) {

    }

    @Override
    public void onDeviceConnectionStateChanged(String address, int connectState) {

    }

    @Override
    public void onActiveDeviceChanged(String activeDeviceAddress, int activeResult) {

    }

    /**
     * Opening the statement detail needs no handling here.
     */
    @Override
    public void onStatementDetailOpened() {

    }

    /**
     * The listener is removed before super so no device event reaches a destroyed activity; the
     * helper is released here, not in finish.
     */
    @Override
    protected void onDestroy() {
        DeviceEventManager.getInstance().unregisterListener(this);
        if (statementHelper != null) {
            statementHelper.release();
            statementHelper = null;
        }

        super.onDestroy();
    }

    /**
     * Back finishes the activity directly, and the key is still passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * initFragment uses this name only when the intent carries extras; subclasses can override it
     * to host another fragment.
     */
    protected String getFragmentClassName() {
        return FunctionsDisplayFragment.class.getName();
    }

    /**
     * A new intent for the running activity is forwarded only when the current fragment is a
     * FunctionsDisplayFragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (currentFragment != null) {
            if (currentFragment instanceof FunctionsDisplayFragment) {
                ((FunctionsDisplayFragment) currentFragment).handleNewIntent(intent);
            }
        }
    }

    /**
     * The parcelable "device" extra wins over the "address" string; with no extras an empty string
     * is passed, and with extras but neither key the address is null; the int verdict comes from
     * ScreenUtils.checkDeviceAddress.
     */
    public int isDeviceAddressValid() {
        Bundle extras = getIntentExtras();
        String address = "";
        if (extras != null) {
            BluetoothDevice mDevice = extras.getParcelable("device");
            if (null != mDevice) {
                address = mDevice.getAddress();
            } else {
                address = extras.getString("address");
            }
        }

        return ScreenUtils.checkDeviceAddress(address);
    }

    /**
     * onCreate sets this string as the final title; subclasses may override it.
     */
    protected String getTitleText() {
        return getString(R.string.pair_history_default_name);
    }

    /**
     * Without extras the find-device fragment opens; with extras the fragment named by
     * getFragmentClassName opens and receives them.
     */
    public void initFragment() {
        if (getIntentExtras() == null) {
            currentFragment = createFragment(FindDeviceFragment.class.getName());
        } else {
            currentFragment = createFragment(getFragmentClassName(), getIntentExtras(), "title");
        }
    }
}
