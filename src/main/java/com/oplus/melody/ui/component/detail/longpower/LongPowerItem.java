/*
 * Switch row for power saving mode: its checked state comes from the earphone's long power mode
 * status. A toggle sends the new state through DetailItemSupport.setFeature, together with a
 * RunnableDispatcher that carries the requested state.
 */
package com.oplus.melody.ui.component.detail.longpower;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailSwitchItem;

import app.detail.DetailMainViewModel;
import app.earphone2.RunnableDispatcher;
import app.ui.preference.PreferenceChangeDispatcher;
import function.OneArgFunction;

/** Power saving ("long battery") mode switch. */
public class LongPowerItem extends DetailSwitchItem {
    public static final String ITEM_NAME = "SavePowerItem";

    public LongPowerItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_long_power, R.string.melody_ui_detail_item_long_power_summary, DetailItemSupport.FEATURE_LONG_POWER);
        setOnPreferenceChangeListener(new PreferenceChangeDispatcher(this, 4));
    }

    @Override
    protected int getFeatureStatus(EarphoneDTO earphone) {
        return earphone.getLongPowerModeStatus();
    }

    public static boolean handlePreferenceChange(LongPowerItem item, Preference preference, Object newValue) {
        // Anything but Boolean.TRUE, including null, counts as a request to turn the mode off.
        boolean checked = Boolean.TRUE.equals(newValue);
        DetailItemSupport.setFeature(item.mViewModel, item.mFeature, checked, new RunnableDispatcher(item, checked, 4));
        // Returning true lets the switch show the requested state at once, before the earphone
        // answers.
        return true;
    }

    /** Puts the switch back after a refused command: checked was the state asked for. */
    public static void setCheckedState(LongPowerItem item, boolean checked) {
        // Example: a request to turn on (checked true) that is refused leaves the switch off.
        item.setChecked(!checked);
    }

    /** Forwards a change of the power saving state to the function waiting for it. */
    public static void onLongPowerChanged(OneArgFunction function, Object value) {
        // The value is handed unchanged to the single-argument function.
        function.invoke(value);
    }
}
