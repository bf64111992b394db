/*
 * Preference list of the codec page: it inflates the codec category and hi-res switch from XML and
 * binds to the HighAudioViewModel of its parent fragment. Once its view exists, it observes the
 * codec state of the device named in the activity intent and hands every state to
 * DeferredActionRunnable. The hi-res switch starts from the view model's current codecStatus and
 * reports changes through PreferenceChangeDispatcher.
 */
package com.oplus.melody.ui.component.detail.highaudio;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.coloros.oppopods.R;

import app.codec.HighAudioViewModel;
import app.ui.preference.DeferredActionRunnable;
import app.ui.preference.PreferenceChangeDispatcher;
import melody.about.PreferenceListener;

/**
 * The list part of the codec page: one radio row per codec the earphone offers and the hi-res
 * switch. It shares HighAudioViewModel with its parent, HighAudioDetailFragment, which owns the
 * Apply button.
 */
public class HighAudioPreferenceFragment extends PreferenceFragmentCompat {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Both keys must match the keys in melody_ui_high_audio_preference, otherwise findPreference
     * returns null and the fields stay null.
     */
    public static final String KEY_CODEC_CATEGORY = "key_codec_category";
    public static final String KEY_HI_RES = "key_hi_res";

    public HighAudioViewModel viewModel;
    public PreferenceCategory codecCategory;
    public TwoStatePreference hiResSwitch;
    /** Listener of every codec row: keeps one row checked and tells the view model. */
    public final Preference.OnPreferenceChangeListener codecChangeListener = new PreferenceListener(this, 0);

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.melody_ui_high_audio_preference);
        codecCategory = findPreference(KEY_CODEC_CATEGORY);
        hiResSwitch = findPreference(KEY_HI_RES);
        Fragment parent = getParentFragment();
        // Scoping to the parent fragment gives this list and the Apply button one shared view
        // model instance; without a parent, the fragment falls back to its own scope.
        viewModel = new ViewModelProvider(parent != null ? parent : this).get(HighAudioViewModel.class);
        if (hiResSwitch != null) {
            hiResSwitch.setChecked(viewModel.codecStatus.hiResOpened);
            hiResSwitch.setOnPreferenceChangeListener(new PreferenceChangeDispatcher(this, 3));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String address = requireActivity().getIntent().getStringExtra("device_mac_info");
        // Without an address no codec state is observed, and the list keeps its inflated contents.
        if (address == null) {
            return;
        }
        // Observing with the view lifecycle stops updates when the view is destroyed and
        // subscribes again when onViewCreated runs once more.
        viewModel.getCodecStateLiveData(address).observe(getViewLifecycleOwner(),
                state -> new DeferredActionRunnable(this, state, 8).run());
    }
}
