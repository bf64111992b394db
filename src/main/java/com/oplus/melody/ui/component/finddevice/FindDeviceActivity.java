/*
 * Sets the page title and places a FindDeviceFragment in the shared container; the fragment, not
 * this activity, reads the extras.
 */
package com.oplus.melody.ui.component.finddevice;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import finddevice.FindDeviceFragment;
import ui.base.MelodyBaseActivity;

/**
 * Host of the find-my-earbuds page (route /home/detail/find_device; extras device_mac_info,
 * device_name, product_id, read by the fragment).
 */
public class FindDeviceActivity extends MelodyBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.melody_ui_find_device_title);
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when the container is empty, so a recreated activity keeps
        // the fragment the manager restored instead of stacking a second one.
        if (fm.findFragmentById(R.id.melody_ui_fragment_container) == null) {
            fm.beginTransaction().replace(R.id.melody_ui_fragment_container, new FindDeviceFragment()).commit();
        }
    }
}
