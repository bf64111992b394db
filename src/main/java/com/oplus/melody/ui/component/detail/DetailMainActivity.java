/*
 * Detail page that loads device data only after consent and runtime permissions are settled.
 * onCreate and onNewIntent send the user to the statement route when consent is missing. Otherwise
 * they ask checkRequestPermissions whether a permission request was posted, and call
 * loadDeviceData only when none was. onActivityResult continues the same path once the statement
 * screen returns. startTimeNanos marks the start of a visit, and reportStayDuration sends the
 * visit's length for a valid bluetoothAddress, then clears the start so the same visit is not
 * reported again.
 */
package com.oplus.melody.ui.component.detail;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import logging.LogBuilder;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import animation.TurnOnBluetoothDialogHelper;
import app.bluetooth.service.BluetoothServiceBase;
import app.dispatch.DispatchTask;
import app.detail.DetailMainViewModel;
import app.detail.ProductInfoReporter;
import app.zaldario.SupplierAdapter;
import app.earphone2.ResultDispatcher;
import app.helper.MelodyPackageUtils;
import app.helper.MelodyPreferences;
import app.livedata.MelodyThreads;
import app.tracking.TrackUtils;
import display.ScreenUtils;
import navigation.MelodyUiManager;
import ui.base.MelodyBaseActivity;
import util.ActivityCallbacks;
import util.Logger2;
import util.PermissionUtils;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public class DetailMainActivity extends MelodyBaseActivity {

    public static final int NO_REQUEST = 0;
    public long startTimeNanos = 0;
    public String bluetoothAddress;
    public DetailMainViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.initTag("DetailMainActivity");
        setContentView(R.layout.melody_ui_activity_detail_main);

        MelodyCompatToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View root = findViewById(R.id.melody_ui_detail_main);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(this);

        viewModel = new ViewModelProvider(this).get(DetailMainViewModel.class);
        // Consent counts as given if the privacy statement is accepted, or if
        // TrackUtils.isOplusPackage() holds and basic functions were accepted. This is the
        // negation of the test in onNewIntent, and the route uses request code 1001.
        if ((!MelodyPreferences.isPrivacyStatementAccepted()) &&
                (!TrackUtils.isOplusPackage() || (!MelodyPreferences.isBasicFunctionsAccepted()))) {
            MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute("/home/statement");
            navigator.withArgument("route_from", "DetailMainActivity");
            navigator.navigateInternal(this, null, 1001);
        } else {
            if (PermissionUtils.hasBluetoothPermissions()) {
                BluetoothServiceBase.getInstance().setAutoConnect(true);
            }
            // A true result means a permission request was posted, so data is not loaded here.
            if (!checkRequestPermissions()) {
                loadDeviceData();
            }
        }
        // This value is set here, and set again in onStart only after reportStayDuration has
        // cleared it to 0.
        startTimeNanos = System.nanoTime();
        if ("com.oplus.melody".equals(getPackageName())) {
            TurnOnBluetoothDialogHelper bluetoothHelper = new TurnOnBluetoothDialogHelper(this);
            // helpers is created lazily before the bluetooth helper is stored under its tag id.
            // This happens only when the running package is com.oplus.melody.
            if (helpers == null) {
                helpers = new SparseArray<>();
            }
            helpers.put(R.id.melody_ui_tag_activity_turn_on_bluetooth_helper, bluetoothHelper);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug("DetailMainActivity", "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 1001) {
            // For 1001, a result code of 1 or an accepted statement lets the page continue. In
            // com.oplus.melody, bluetooth permission is also required, and without it the activity
            // finishes, as it does for any other result.
            if ((resultCode == 1) || MelodyPreferences.isPrivacyStatementAccepted()) {
                if ("com.oplus.melody".equals(getPackageName())) {
                    if (PermissionUtils.hasBluetoothPermissions()) {
                        loadDeviceData();
                    } else {
                        finish();
                    }
                } else {
                    loadDeviceData();
                }
            } else {
                finish();
            }
        } else if (requestCode == 1002) {
            // For 1002, bluetooth permission alone decides between loading and finishing. Other
            // request codes do nothing here.
            if (PermissionUtils.hasBluetoothPermissions()) {
                loadDeviceData();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.debug("DetailMainActivity", "onStart");
        if (startTimeNanos == 0) {
            startTimeNanos = System.nanoTime();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.debug("DetailMainActivity", LogBuilder.of("onStop, isForeground: ").append(ActivityCallbacks.getInstance().isForeground()).toString());
        // The visit is reported on stop only when ActivityCallbacks says the app is no longer in
        // the foreground. onDestroy reports in every case.
        if (!ActivityCallbacks.getInstance().isForeground()) {
            reportStayDuration();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportStayDuration();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug("DetailMainActivity", "onNewIntent");
        setIntent(intent);
        if (MelodyPreferences.isPrivacyStatementAccepted() ||
                (TrackUtils.isOplusPackage() && MelodyPreferences.isBasicFunctionsAccepted())) {
            if (PermissionUtils.hasBluetoothPermissions()) {
                BluetoothServiceBase.getInstance().setAutoConnect(true);
            }
            if (!checkRequestPermissions()) {
                loadDeviceData();
            }
        }
    }

    public final boolean checkRequestPermissions() {
        ArrayList<String> requestPermissions = new ArrayList<>();
        // Notifications are requested only when the permission is missing, the first-request
        // preference still allows asking, and no rationale should be shown.
        if (!PermissionUtils.hasNotificationPermission()
                && MelodyPreferences.isFirstRequestNotificationPermission()
                && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            Logger2.debug("DetailMainActivity", "checkRequestPermissions add PERMISSIONS_TYPE_NOTIFICATIONS");
            requestPermissions.add("type_notifications");
        }
        if (!PermissionUtils.hasBluetoothPermissions()) {
            Logger2.debug("DetailMainActivity", "checkRequestPermissions add PERMISSIONS_TYPE_BLUETOOTH");
            requestPermissions.add("type_bluetooth");
        }
        if (MelodyPackageUtils.isDomesticMelody()) {
            // Location is added only in the domestic build, and only when the
            // is_first_request_permission flag is still true (default true), fine location is not
            // granted and no rationale should be shown.
            if (!MelodyPreferences.getSettingsPreferences().getBoolean("is_first_request_permission", true)
                    || PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // DO NONE
            } else {
                Logger2.debug("DetailMainActivity", "checkRequestPermissions add PERMISSIONS_TYPE_LOCATION");
                requestPermissions.add("type_location");
            }
        }
        if (requestPermissions.size() > 0) {
            Bundle args = new Bundle();
            args.putStringArrayList("key_permissions", requestPermissions);
            // The type keys are posted 50 ms later on the main handler. Returning true tells
            // callers to skip loadDeviceData.
            MelodyThreads.SerialExecutors.mainHandler.postDelayed(new DispatchTask(this, args, 17), 50L);
            return true;
        }
        return false;
    }

    public final void loadDeviceData() {
        // supplyAsync without an executor runs the supplier on the common ForkJoinPool. The
        // result, or the failure, is then handled on the main executor.
        CompletableFuture.supplyAsync(new SupplierAdapter(this, 1))
                .whenCompleteAsync(new ResultDispatcher(this, 7), MelodyThreads.SerialExecutors.mainExecutor);
    }

    public final void reportStayDuration() {
        final String address = bluetoothAddress;
        // Returns without reporting when no start is recorded, or when the address fails Android's
        // Bluetooth address check (for example, when it is null).
        if (startTimeNanos <= 0 || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        // For a start at 1,000,000,000 ns and a current time of 3,500,000,000 ns, this gives 2,500
        // ms. Zeroing the start afterwards means a second call, such as onDestroy after onStop,
        // reports nothing.
        long stayDurationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNanos);
        startTimeNanos = 0;
        ForkJoinPool.commonPool()
                .execute(new ProductInfoReporter(address, stayDurationMs));
    }
}
