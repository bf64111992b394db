/*
 * Sets the layout, installs its toolbar as the action bar, and adds MultipleConnectionFragment to
 * the fragment container only on first creation. The up arrow is turned into an ordinary back
 * press.
 */
package com.oplus.melody.ui.component.multidevicesconnnect;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.oppopods.R;

import app.obveto.MultipleConnectionFragment;

/**
 * Screen of route "/home/detail/multi_connect": hosts MultipleConnectionFragment (the
 * multi-device connection switch and the list of devices connected to the earphone). The fragment
 * reads device_mac_info, product_id and device_name from this activity's intent and sets up the
 * toolbar itself.
 */
public class MultipleDevicesConnectionActivity extends AppCompatActivity {
    private static final String FRAGMENT_TAG = "MultipleConnectionFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melody_ui_activity_multi_decvices_connect);
        setSupportActionBar(findViewById(R.id.toolbar));
        // On recreation the fragment manager restores the fragment under FRAGMENT_TAG, so adding
        // it again would leave two copies in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.melody_ui_fragment_container, new MultipleConnectionFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going through the dispatcher lets any back callbacks registered by the fragment run
            // first; with none registered, the activity finishes.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
