/*
 * Hosts a settings screen whose title comes from a string resource, and picks its fragment from
 * the launch intent. It registers with the shared DeviceEventManager in onCreate and unregisters
 * in onDestroy, so it only gets connection callbacks while it is alive. Of those callbacks, only
 * the adapter-state one acts: it closes the screen when Bluetooth turns off. Every finish removes
 * the whole task.
 */
package com.coloros.oppopods.settings.functionlist.zenmode.main;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.android.settingslib.bluetooth.h;
import com.coloros.oppopods.R;
import com.coloros.oppopods.device.DeviceEventManager;
import com.coloros.oppopods.settings.functionlist.findmode.FindDeviceFragment;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.utils.LogUtils;

public class ZenModeMainActivity extends BaseActivity implements DeviceEventManager.ConnectionListener {

    private static final String TAG = "ZenModeMainActivity";

    @Override
    public void onStateChanged(int state) {
        // Reacting at STATE_TURNING_OFF closes the screen as soon as shutdown begins, without
        // waiting for STATE_OFF.
        if (BluetoothAdapter.STATE_OFF == state || BluetoothAdapter.STATE_TURNING_OFF == state) {
            finish();
        }
    }

    @Override
    public void onCachedDeviceChanged(h device, int state) {

    }

    @Override
    public void onDeviceStateChanged(String address, int state) {

    }

    @Override
    public void onDeviceValueChanged(String address, int state) {

    }


    @Override
    public void finish() {
        // Overridden so that every exit path, including the back key and Bluetooth shutdown,
        // removes the task rather than ending only this activity.
        finishAndRemoveTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceEventManager.getInstance().registerListener((DeviceEventManager.ConnectionListener) this);
        setTitle(getTitleString());
        initViewData();

    }

    @Override
    protected void onDestroy() {
        DeviceEventManager.getInstance().unregisterListener((DeviceEventManager.ConnectionListener) this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The event still goes to the superclass after finishing, and its return value decides
            // whether the key counts as handled.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (getCurrentFragment() instanceof ZenModeFragment) {
            ((ZenModeFragment) getCurrentFragment()).onWindowFocusChanged(hasFocus);
        }

    }

    @Override
    protected Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    public Fragment getCurrentFragment() {
        return k().a(2131296670);
    }

    protected String getFragmentClassName() {
        return ZenModeFragment.class.getName();
    }

    protected String getTitleString() {
        return getString(R.string.ignore_mode_name);
    }


    public void initViewData() {
        LogUtils.debug(TAG, "initViewData getArguments = " + getIntentExtras());
        // With no extras, the device-finding fragment is shown in place of the mode fragment. With
        // extras, the class from getFragmentClassName is built with them instead.
        if (getIntentExtras() == null) {
            currentFragment = createFragment(FindDeviceFragment.class.getName());
        } else {
            currentFragment = createFragment(getFragmentClassName(),
                    getIntentExtras(), "title");
        }
    }
}
