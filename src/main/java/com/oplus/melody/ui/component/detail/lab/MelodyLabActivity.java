/*
 * Hosts MelodyLabFragment in the shared container, creating it only when no fragment with its tag
 * exists yet.
 */
package com.oplus.melody.ui.component.detail.lab;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import ui.base.MelodyBaseActivity;
import ui.lab.MelodyLabFragment;

/**
 * Host of the Lab screen (route /home/detail/lab). MelodyLabFragment reads the extras
 * device_mac_info, device_name, product_id and product_color from this activity's intent.
 */
public class MelodyLabActivity extends MelodyBaseActivity {
    /**
     * The same tag is used when adding the fragment and when looking it up, so the two uses must
     * stay equal.
     */
    private static final String FRAGMENT_TAG = "MelodyLabFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the fragment itself.
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            // Creating the fragment through the manager's FragmentFactory means any custom factory
            // set on the activity also builds it, as on a restore.
            Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), MelodyLabFragment.class.getName());
            fragmentManager.beginTransaction()
                    .replace(R.id.melody_ui_fragment_container, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }
}
