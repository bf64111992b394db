/*
 * Adds no logic of its own: the shared base class does the loading, and this subclass only picks
 * which fragment receives the loaded extras.
 */
package com.oplus.melody.ui.component.detail.zenmode.v2;

import android.os.Bundle;

import app.zen.scene.ZenModeBaseActivity;
import app.zen.scene.ZenModeMainFragment;

/**
 * Zen mode page of the second zen generation (route /home/detail/zen_mode_main_v2): once the zen
 * zip is loaded, hosts ZenModeMainFragment with the extras and resZipConfig.
 */
public class ZenModeMainActivityV2 extends ZenModeBaseActivity {
    @Override
    public void onResourceLoaded(Bundle extras) {
        showFragment(ZenModeMainFragment.class.getName(), extras);
    }
}
