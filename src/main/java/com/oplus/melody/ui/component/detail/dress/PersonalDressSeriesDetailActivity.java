/*
 * Shows one theme series. It initializes the shared view model from the intent through
 * PersonalDressActivity.initViewModel and closes when there is no address or no serializable
 * series_data extra. The series detail fragment is added once, and after recreation the restored
 * one stays. Unlike the theme detail screen, it sets no title.
 */
package com.oplus.melody.ui.component.detail.dress;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import obtatix.ui.ObtaTixSeriesDetailFragment;
import ui.base.MelodyBaseActivity;

/**
 * One theme series (extra series_data plus the dress page's device extras).
 */
public class PersonalDressSeriesDetailActivity extends MelodyBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PersonalDressActivity.initViewModel(this).address == null || getIntent().getSerializableExtra("series_data") == null) {
            finish();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.melody_ui_fragment_container) == null) {
            fm.beginTransaction().replace(R.id.melody_ui_fragment_container, new ObtaTixSeriesDetailFragment()).commit();
        }
    }
}
