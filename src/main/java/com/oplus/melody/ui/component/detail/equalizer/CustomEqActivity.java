package com.oplus.melody.ui.component.detail.equalizer;

import android.os.Bundle;

import app.earphone.CustomEqFragment;
import base.BaseActivity;

/**
 * Equalizer page (route /home/detail/equalizer): hosts CustomEqFragment, which reads the launching
 * extras (product_id, device_mac_info, device_name).
 */
public class CustomEqActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(CustomEqFragment.class.getName());
    }
}
