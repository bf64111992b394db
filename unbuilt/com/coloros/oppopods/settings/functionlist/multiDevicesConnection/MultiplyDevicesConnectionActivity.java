/*
 * Hosts the multiple-devices connection fragment under a fixed title and closes itself when
 * Bluetooth shuts down. It registers with the shared DeviceEventManager in onCreate and
 * unregisters in onDestroy, so Bluetooth state callbacks reach it only while it is alive.
 */
package com.coloros.oppopods.settings.functionlist.multiDevicesConnection;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.settingslib.bluetooth.h;
import com.coloros.oppopods.R;
import com.coloros.oppopods.device.DeviceEventManager;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.util.LogUtils;

public class MultiplyDevicesConnectionActivity extends BaseActivity implements DeviceEventManager.BluetoothStateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceEventManager.getInstance().registerListener(this);
        setTitle(getTitleText());
        initViewData();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it the manager would keep a reference to
        // this activity after it is destroyed.
        DeviceEventManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    protected String getFragmentClassName() {
        return MultiDevicesFragment.class.getName();
    }

    protected String getTitleText() {
        return getString(R.string.oppo_multiple_devices_connection_preview_title);
    }

    public void initViewData() {
        LogUtils.log("MultipleDevicesConnectionActivity", "initViewData getArguments = " + getIntentExtras());
        // Without extras the fragment is created with no arguments; with extras, they are passed
        // along with the string "title".
        if (getIntentExtras() == null) {
            currentFragment = createFragment(MultiDevicesFragment.class.getName());
        } else {
            currentFragment = createFragmentWithArgs(getFragmentClassName(),
                    getIntentExtras(), "title");
        }
    }

    @Override
    public void onStatusChanged(int deviceState) {
        // Both the turning-off and the off state close the screen, so it goes away as soon as
        // Bluetooth starts shutting down.
        if (BluetoothAdapter.STATE_OFF == deviceState
                || BluetoothAdapter.STATE_TURNING_OFF == deviceState) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish, including those from the back key and from Bluetooth turning off, also
        // removes the task from the recent tasks list.
        finishAndRemoveTask();
    }

    /**
     * Address and per-device events are not needed here, so these callbacks do nothing.
     */
    @Override
    public void onAddressEvent(String event, int state) {
    }

    @Override
    public void onDeviceStateChanged(h cachedDevice, int state) {
    }

    @Override
    public void onAddressUpdate(String event, int state) {
    }
}
