/*
 * Shell activity: it puts the device name on its action bar, then shows the equalizer fragment by
 * class name.
 */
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
        // The heading is the earphone's name, from the extra the fragment reads it from (the
        // fragment's own toolbar then carries the page title).
        getSupportActionBar().setTitle(getIntent().getStringExtra("device_name"));
        showFragment(CustomEqFragment.class.getName());
    }
}
