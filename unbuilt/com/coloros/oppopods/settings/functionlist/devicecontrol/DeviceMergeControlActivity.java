/*
 * Hosts the merged device-control screen as a Bluetooth connection listener and picks its title
 * from the launching intent. onCreate registers with DeviceEventManager and reads the product id
 * from the intent. It does this before calling getTitleText, because the title lookup uses that
 * id. It then chooses between the find-device fragment and DeviceMergeControlFragment. onDestroy
 * unregisters, and an off or turning-off adapter state closes the screen.
 */
package com.coloros.oppopods.settings.functionlist.devicecontrol;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.settingslib.bluetooth.h;
import com.coloros.oppopods.R;
import com.coloros.oppopods.bluetooth.DeviceEventManager;
import com.coloros.oppopods.utils.AnalyticsTracker;
import com.coloros.oppopods.utils.ImageNameUtils;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.settings.functionlist.findmode.FindDeviceFragment;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.whitelist.EarConfig;

public class DeviceMergeControlActivity extends BaseActivity implements DeviceEventManager.ConnectionListener {

    /**
     * Set once in onCreate from ImageNameUtils.isConfigured for this product id.
     */
    private boolean configured;
    /**
     * Product id from the "productId" intent extra; it is 0 when the extra is absent.
     */
    private int productId;

    @Override
    public void onBluetoothEvent(h cachedDevice, int state) {
    }

    @Override
    public void onStateChanged(int state) {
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
        DeviceEventManager.getInstance().addConnectionListener(this);
        Intent intent = getIntent();
        // Must be read before setTitle, since getTitleText passes productId to
        // DeviceControlUtil.getTitleResId.
        productId = intent.getIntExtra("productId", 0);
        configured = ImageNameUtils.isConfigured(2130903055, productId);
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

    protected String getFragmentClassName() {
        return DeviceMergeControlFragment.class.getName();
    }

    protected String getTitleText() {
        Intent intent = getIntent();
        EarConfig.Configurable configurable = intent.getParcelableExtra("configurable");
        // With a Configurable extra, the title comes from its earType and action plus the product
        // id. Without one, the generic device-control title is used.
        if (configurable != null) {
            int titleResId = DeviceControlUtil.getTitleResId(configurable.earType, configurable.action, productId);
            return getString(titleResId);
        }
        return getString(R.string.device_control_title);
    }

    public void initFragment() {
        LogUtils.debug("DeviceMergeControlActivity", "initViewData getArguments = " + getIntentExtras());
        if (getIntentExtras() == null) {
            // no arguments: show the find device page
            currentFragment = createFragment(FindDeviceFragment.class.getName());
        } else {
            // The extras go unchanged to DeviceMergeControlFragment as its arguments, along with
            // the "title" string passed to createFragment.
            currentFragment = createFragment(getFragmentClassName(), getIntentExtras(), "title");
        }
    }
}
