/*
 * Shows a single theme. It reuses PersonalDressActivity.initViewModel to read the device extras
 * and closes when the address or the serializable dress_data extra is missing. Otherwise it adds
 * the NcConstants fragment to the shared container once, and after recreation the restored
 * fragment is kept.
 */
package com.oplus.melody.ui.component.detail.dress;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import obtatix.ui.NcConstants;
import ui.base.MelodyBaseActivity;

/**
 * One theme (route /home/detail/dress/detail; extra dress_data plus the device extras).
 */
public class PersonalDressDetailActivity extends MelodyBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PersonalDressActivity.initViewModel(this).address == null || getIntent().getSerializableExtra("dress_data") == null) {
            finish();
            return;
        }
        setTitle(R.string.melody_ui_detail_item_personal_dress);
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.melody_ui_fragment_container) == null) {
            fm.beginTransaction().replace(R.id.melody_ui_fragment_container, new NcConstants()).commit();
        }
    }
}
