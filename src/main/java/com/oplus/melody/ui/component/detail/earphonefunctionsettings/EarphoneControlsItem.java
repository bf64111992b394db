/*
 * A detail-page row that opens the ear control route. Clicks go to a PreferenceClickListener built
 * from the view model and context. onControlsPreferenceClick navigates to the same route through
 * DetailItemSupport and returns true to mark the click as handled. onDataChanged enables the row
 * only while the connection state equals DetailItemSupport.STATE_CONNECTED.
 */
package com.oplus.melody.ui.component.detail.earphonefunctionsettings;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;
import ui.preference.PreferenceClickListener;

/** Opens the earphone controls screen (what a tap, a double tap or a long press does). */
public class EarphoneControlsItem extends DetailJumpItem {
    public static final String ITEM_NAME = "controls";

    public EarphoneControlsItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_earphone_controls_title, "/home/detail/ear_control");
        setOnPreferenceClickListener(new PreferenceClickListener(viewModel, context));
    }

    public static boolean onControlsPreferenceClick(DetailMainViewModel viewModel, Context context, Preference preference) {
        DetailItemSupport.navigate(context, viewModel, "/home/detail/ear_control");
        return true;
    }

    /** The connection state of the earphone changed. */
    public static void onDataChanged(EarphoneControlsItem item, Integer connectionState) {
        // A null state disables the row like any state other than STATE_CONNECTED, and the null
        // check also avoids unboxing a null Integer.
        item.setEnabled(connectionState != null && connectionState == DetailItemSupport.STATE_CONNECTED);
    }
}
