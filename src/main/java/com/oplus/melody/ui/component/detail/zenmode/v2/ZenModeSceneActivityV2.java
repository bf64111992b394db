/*
 * Only names the fragment: the base class loads the zen resources and calls onResourceLoaded, and
 * this subclass passes those extras unchanged to ZenModeSceneFragmentV2.
 */
package com.oplus.melody.ui.component.detail.zenmode.v2;

import android.os.Bundle;

import app.zen.scene.ZenModeBaseActivity;
import app.zen.scene.ZenModeSceneFragmentV2;

/**
 * Scene list of the second zen generation (route /home/detail/zen_mode_scene_v2): once the zen zip
 * is loaded, hosts ZenModeSceneFragmentV2 with the extras and resZipConfig.
 */
public class ZenModeSceneActivityV2 extends ZenModeBaseActivity {
    @Override
    public void onResourceLoaded(Bundle extras) {
        showFragment(ZenModeSceneFragmentV2.class.getName(), extras);
    }
}
