/*
 * Hosts HighAudioDetailFragment in the shared fragment container and sets the screen title; the
 * fragment itself reads the device extras from this activity's intent.
 */
package com.oplus.melody.ui.component.detail.highaudio;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import app.codec.HighAudioDetailFragment;
import ui.base.MelodyBaseActivity;

/**
 * Host of the codec page (route /home/detail/high_audio; extras device_mac_info, device_name,
 * product_id, read by the fragment).
 */
public class HighAudioActivity extends MelodyBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.melody_ui_detail_item_high_audio);
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the container already holds the restored fragment, so it is kept and
        // no second copy is stacked on top of it.
        if (fm.findFragmentById(R.id.melody_ui_fragment_container) == null) {
            fm.beginTransaction().replace(R.id.melody_ui_fragment_container, new HighAudioDetailFragment()).commit();
        }
    }
}
