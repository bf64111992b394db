package com.oplus.melody.ui.component.detail.automaticfirmwareupdate;

import android.os.Bundle;

import app.ui.firmware.FirmwareUpgradeFragment;
import base.BaseActivity;

/**
 * Firmware page (route /home/detail/firmware_upgrade, action <package>.action.FIRMWARE_UPGRADE of
 * the update notification): hosts FirmwareUpgradeFragment with the launching extras
 * (device_mac_info, device_name, product_id, product_color, auto_firmware_update).
 */
public class FirmwareUpgradeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(FirmwareUpgradeFragment.class.getName());
    }
}
