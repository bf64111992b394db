/*
 * Refuses to open without a device MAC extra; otherwise it sets the page title and adds a
 * TelraLorFragment under a fixed tag. onCreateOptionsMenu finds that fragment by the same tag and
 * attaches a menu item with the home id to it. So the item exists only when onCreate added the
 * fragment or the manager restored it.
 */
package com.oplus.melody.ui.component.fitdetection;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import telralor.TelraLorFragment;
import telralor.TelraLorMenuListener;
import ui.base.MelodyBaseActivity;
import util.Logger2;

/**
 * Ear-tip fit detection (route /home/detail/fit_detection). Extras: device_mac_info, product_id,
 * device_name, product_color.
 */
public class FitDetectionActivity extends MelodyBaseActivity {
    private static final String FRAGMENT_TAG = "TelraLorFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns right after finish, so a page that is closing gets no title and no fragment.
        if (getIntent().getStringExtra("device_mac_info") == null) {
            Logger2.log(6, FRAGMENT_TAG, "onCreate, no device, finish");
            finish();
            return;
        }
        setTitle(R.string.melody_ui_detail_item_fit_detection);
        FragmentManager fm = getSupportFragmentManager();
        // Looked up by tag, so a recreated activity reuses the restored fragment rather than
        // adding another.
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            fm.beginTransaction().replace(R.id.melody_ui_fragment_container, new TelraLorFragment(), FRAGMENT_TAG).commit();
        }
    }

    /** Leaving through the home button stops a running test first. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TelraLorFragment fragment = (TelraLorFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            // The item is hidden and only carries a TelraLorMenuListener bound to the fragment,
            // under the home id; with no fragment, e.g. after the early finish, no item is added.
            menu.add(Menu.NONE, android.R.id.home, Menu.NONE, R.string.melody_ui_common_cancel)
                    .setOnMenuItemClickListener(new TelraLorMenuListener(fragment))
                    .setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
