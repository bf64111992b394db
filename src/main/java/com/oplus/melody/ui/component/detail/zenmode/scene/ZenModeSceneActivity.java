/*
 * Runs its setup from the base activity's resource-loaded callback, not from onCreate, so the
 * fragment is shown with extras that already carry resZipConfig.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import android.os.Bundle;

import app.zen.scene.ZenModeBaseActivity;

/**
 * Scene screen of the first zen generation (route /home/detail/zen_mode_scene): once the zen zip
 * (default white noise and music) is loaded, hosts ZenModeSceneFragment with the extras and
 * resZipConfig.
 */
public class ZenModeSceneActivity extends ZenModeBaseActivity {
    @Override
    public void onResourceLoaded(Bundle extras) {
        setTitle(getString(com.coloros.oppopods.R.string.melody_ui_zen_mode_sound_scene));
        showFragment(ZenModeSceneFragment.class.getName(), extras);
    }
}
