/*
 * Needs a device address in the extras and finishes at once without one. Otherwise it sets up the
 * toolbar and title. If no fragment with its tag exists yet, it looks up the product config by
 * product id and device name. It then adds NeckZaldaRioFragment for a neck band and
 * ZaldaRioFragment for anything else, with the extras as arguments.
 */
package com.oplus.melody.ui.component.control;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import app.listener.NeckZaldaRioFragment;
import app.listener.ZaldaRioFragment;
import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;
import ui.base.MelodyBaseActivity;
import util.EarphoneUtils;
import util.Logger2;

/**
 * Ear (touch and gesture) control, route /home/detail/ear_control. Extras: product_id,
 * device_name, device_mac_info, product_color. A neck band gets the single-page variant.
 */
public class EarControlActivity extends MelodyBaseActivity {
    private static final String TAG = "EarControlActivity";
    private static final String FRAGMENT_TAG = "ZaldaRioFragment";

    @Override
    public int getLayoutId() {
        return R.layout.melody_ui_activity_ear_control;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Only device_mac_info is required; product_id and device_name may be missing and are
        // passed to the whitelist lookup as null.
        if (extras == null || extras.getString("device_mac_info") == null) {
            Logger2.log(6, TAG, "onCreate, no device, finish");
            finish();
            return;
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.melody_ui_detail_item_ear_control);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment under this tag,
        // so this check keeps a second one from being added on top of it.
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(extras.getString("product_id"), extras.getString("device_name"));
            Fragment fragment = EarphoneUtils.isNeckband(config) ? new NeckZaldaRioFragment() : new ZaldaRioFragment();
            fragment.setArguments(extras);
            fm.beginTransaction().replace(R.id.melody_ui_fragment_container, fragment, FRAGMENT_TAG).commit();
        }
    }
}
