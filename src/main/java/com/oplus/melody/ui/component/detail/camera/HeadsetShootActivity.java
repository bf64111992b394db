/*
 * Hosts HeadSetShootFragment in the base container, adding it only on a fresh start.
 */
package com.oplus.melody.ui.component.detail.camera;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import app.headset.shoot.HeadSetShootFragment;
import ui.base.MelodyBaseActivity;

/**
 * Host of the take-photo / recording page (route /home/detail/headset_shoot; extras
 * device_mac_info, device_name, product_id, read by the fragment).
 */
public class HeadsetShootActivity extends MelodyBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.melody_common_headset_camera_title);
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the restored fragment is already in the container, so checking first
        // avoids a second copy.
        if (fm.findFragmentById(R.id.melody_ui_fragment_container) == null) {
            fm.beginTransaction().replace(R.id.melody_ui_fragment_container, new HeadSetShootFragment()).commit();
        }
    }
}
