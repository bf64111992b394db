/*
 * Hosts AboutFragment. On a fresh start it creates the fragment through the fragment factory,
 * gives it the whole intent extras bundle as arguments, and places it in the fragment container
 * under a fixed tag.
 */
package com.oplus.melody.ui.component.detail.about;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import melody.about.AboutFragment;
import ui.base.MelodyBaseActivity;

/**
 * Host of the About screen (route /home/detail/about). The fragment reads the
 * "device_mac_info" extra from this activity's intent.
 */
public class MelodyAboutActivity extends MelodyBaseActivity {
    private static final String FRAGMENT_TAG = "MelodyAboutFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the fragment itself.
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), AboutFragment.class.getName());
            // With no intent, the fragment gets null arguments and so has no device address.
            fragment.setArguments(getIntent() != null ? getIntent().getExtras() : null);
            // replace rather than add removes whatever the container already held.
            fragmentManager.beginTransaction()
                    .replace(R.id.melody_ui_fragment_container, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }
}
