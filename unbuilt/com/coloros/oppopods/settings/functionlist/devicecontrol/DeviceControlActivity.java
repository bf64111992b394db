/*
 * Hosts a device-control settings screen that also listens for Bluetooth connection events.
 * onCreate registers with the shared DeviceEventManager, sets the title and picks the fragment to
 * show. onDestroy unregisters, so the manager stops calling back into a destroyed activity. The
 * screen closes itself when the adapter reports off or turning off. Which fragment is shown
 * depends only on whether the launching intent carried extras.
 */
package com.coloros.oppopods.settings.functionlist.devicecontrol;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.settingslib.bluetooth.h;
import com.coloros.oppopods.R;
import com.coloros.oppopods.bluetooth.DeviceEventManager;
import com.coloros.oppopods.utils.AnalyticsTracker;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.settings.functionlist.findmode.FindDeviceFragment;
import com.coloros.oppopods.support.BaseActivity;

public class DeviceControlActivity extends BaseActivity implements DeviceEventManager.ConnectionListener {

    @Override
    public void onBluetoothEvent(h cachedDevice, int state) {
    }

    @Override
    public void onStateChanged(int state) {
        // Either the off or the turning-off state closes the screen; every other adapter state is
        // ignored.
        if (BluetoothAdapter.STATE_OFF == state || BluetoothAdapter.STATE_TURNING_OFF == state) {
            finish();
        }
    }

    @Override
    public void onPropertyChanged(String device, int property) {

    }

    @Override
    public void onPropertyRemoved(String device, int property) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy; skipping that removal would leave the manager
        // holding this activity.
        DeviceEventManager.getInstance().addConnectionListener(this);
        setTitle(getTitleText());
        initFragment();
        AnalyticsTracker.trackPageStart();
    }

    @Override
    protected void onDestroy() {
        DeviceEventManager.getInstance().removeConnectionListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is called first, and the key still goes to the superclass, whose result is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    /**
     * Names the fragment created when the intent has extras.
     */
    protected String getFragmentClassName() {
        return DeviceControlFragment.class.getName();
    }

    protected String getTitleText() {
        return getString(R.string.device_control_title);
    }

    public void initFragment() {
        LogUtils.debug("DeviceControlActivity", "initViewData getArguments = " + getIntentExtras());
        if (getIntentExtras() == null) {
            // no arguments: show the find device page
            currentFragment = createFragment(FindDeviceFragment.class.getName());
        } else {
            // The extras bundle is forwarded as the fragment's arguments, together with the
            // "title" string passed to createFragment.
            currentFragment = createFragment(getFragmentClassName(), getIntentExtras(), "title");
        }
    }
}
