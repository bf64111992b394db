/*
 * Finds the panel fragment by a fixed tag, or creates it if there is none, and becomes its
 * listener; every callback from the panel just finishes the activity.
 */
package com.oplus.melody.ui.component.control.guide;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.oppopods.R;

/**
 * Screen of route "/home/guide_entrance": shows the guide-entrance panel (GuideConstants) for
 * the earphone of the intent. The extras (device_mac_info, product_id, device_name,
 * product_color, route_value = entrance mode name) become the panel's arguments; the screen goes
 * as soon as the panel is finished, cancelled or continued into a guide.
 */
public class GuideEntranceActivity extends AppCompatActivity implements GuideConstants.GuideListener {
    private static final String FRAGMENT_TAG = "GuideEntranceFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melody_ui_activity_guide_entrance);
        // After recreation the fragment manager has already restored the panel, so it is found by
        // tag here rather than added a second time.
        GuideConstants fragment = (GuideConstants) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new GuideConstants();
            Bundle extras = getIntent().getExtras();
            // A copy of the extras. An intent without extras still gives the panel an empty
            // arguments Bundle, so its onCreate sees defaults rather than null.
            fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.melody_ui_guide_entrance_container, fragment, FRAGMENT_TAG)
                    .commit();
        }
        // Set on every onCreate, including when the fragment was restored. guideListener is a
        // plain field that is not saved with fragment state, so a restored panel would otherwise
        // have no one to tell.
        fragment.guideListener = this;
    }

    @Override
    public void onShow() {
        finish();
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onRoute() {
        finish();
    }
}
