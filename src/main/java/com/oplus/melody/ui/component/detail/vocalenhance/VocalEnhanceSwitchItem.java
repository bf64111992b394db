/*
 * Binds the vocal enhancement switch to the earphone. The row is enabled only while the connection
 * state equals STATE_CONNECTED, and it mirrors the reported on/off state. A toggle goes through
 * DetailItemSupport.setFeature, together with a callback that puts the switch back where it was.
 */
package com.oplus.melody.ui.component.detail.vocalenhance;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailSwitchItem;

import app.detail.DetailMainViewModel;
import app.gamesound.PreferenceChangeHandler;
import vocalenhance.VocalEnhanceState;

/** Vocal enhancement switch: voices stand out while the noise is reduced. */
public class VocalEnhanceSwitchItem extends DetailSwitchItem {
    public static final String ITEM_NAME = "vocalEnhance";

    /**
     * Title, summary and feature id are fixed here; the change handler is attached once, at
     * construction.
     */
    public VocalEnhanceSwitchItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_common_noise_reduction_vocal_enhancement, R.string.melody_common_noise_reduction_vocal_enhancement_summary, DetailItemSupport.FEATURE_VOCAL_ENHANCE);
        setOnPreferenceChangeListener(new PreferenceChangeHandler(viewModel, 1));
    }

    @Override
    protected int getFeatureStatus(EarphoneDTO earphone) {
        return earphone.getVocalEnhanceStatus();
    }

    public void onEarphoneDataChanged(VocalEnhanceState state) {
        // A null state leaves both the enabled state and the checked state as they are.
        if (state != null) {
            setEnabled(state.getConnectionState() == DetailItemSupport.STATE_CONNECTED);
            setChecked(state.isEnabled());
        }
    }

    public static boolean handlePreferenceChange(DetailMainViewModel viewModel, Preference preference, Object newValue) {
        // Anything but Boolean.TRUE, including null, is taken as a request to switch off.
        boolean checked = Boolean.TRUE.equals(newValue);
        // The callback sets the opposite of the requested value, which is the position before the
        // tap. It casts the preference, so only this item may be passed in.
        DetailItemSupport.setFeature(viewModel, DetailItemSupport.FEATURE_VOCAL_ENHANCE, checked,
                () -> ((VocalEnhanceSwitchItem) preference).setChecked(!checked));
        // Returning true lets the switch show the new value at once, before the earphone answers.
        return true;
    }
}
