/*
 * Attaches SolvoRiaFragment to the container exactly once per activity instance. The intent's
 * extras are passed through unchanged as the fragment's arguments.
 */
package com.oplus.melody.ui.component.detail.weardetection;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import solvoRia.SolvoRiaFragment;
import ui.base.MelodyBaseActivity;

/**
 * Wear detection settings (route /home/detail/wear_detection): hosts SolvoRiaFragment, which reads
 * device_mac_info, device_name and product_id from this intent and has its own toolbar.
 */
public class WearDetectionActivity extends MelodyBaseActivity {
    private static final String FRAGMENT_TAG = "SolvoRiaFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager restores the tagged fragment itself, so adding
        // it again would stack a second copy.
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            // The FragmentFactory is the same path the manager uses when it restores the fragment
            // later.
            Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), SolvoRiaFragment.class.getName());
            fragment.setArguments(getIntent().getExtras());
            // replace clears anything already in the container before this fragment is added.
            fm.beginTransaction().replace(R.id.melody_ui_fragment_container, fragment, FRAGMENT_TAG).commit();
        }
    }
}
