/*
 * Hosts the zen mode main screen: once resources are loaded it creates or reuses one
 * ZenModeFragment, passes it the given bundle as arguments, and puts it into the shared fragment
 * container, while onCreate moves that container below the status bar.
 */
package com.oplus.melody.ui.component.detail.zenmode.main;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import display.ScreenUtils;
import logging.LogBuilder;
import app.zenmode.ZenModeFragment;
import app.zen.scene.ZenModeBaseActivity;
import util.Logger2;

public class ZenModeMainActivity extends ZenModeBaseActivity {
    private static final String TAG = "ZenModeMainActivity";
    public ZenModeFragment zenModeMainFragment;

    @Override
    public void onResourceLoaded(Bundle savedInstanceState) {
        Logger2.debug(TAG, LogBuilder.of("switchFragment: mZenModeMainFragment == null").append(zenModeMainFragment == null).toString());
        // The fragment is built through the FragmentFactory only on the first load; later calls
        // reuse the same instance.
        if (zenModeMainFragment == null) {
            zenModeMainFragment = (ZenModeFragment) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), ZenModeFragment.class.getName());
        }
        zenModeMainFragment.setArguments(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(R.id.melody_ui_fragment_container, zenModeMainFragment, null);
        beginTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run first, because the container is looked up right after it, and its layout
        // params must be FrameLayout.LayoutParams or the cast fails.
        super.onCreate(savedInstanceState);
        ((FrameLayout.LayoutParams) ((FrameLayout) findViewById(R.id.melody_ui_fragment_container))
                .getLayoutParams()).topMargin = ScreenUtils.getStatusBarHeight(this);
    }
}
