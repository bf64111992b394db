/*
 * Detail-screen row that leads to the codec page: it is enabled only while the earphone is
 * connected, re-evaluated on each earphone update, and a click navigates using the view model's
 * device data.
 */
package com.oplus.melody.ui.component.detail.highaudio;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;
import androidx.preference.Preference;

import ui.preference.PreferenceClickListener;

/** Opens the high-definition audio (codec) screen. */
public class HighAudioItem extends DetailJumpItem {
    public static final String ITEM_NAME = "HighAudioItem";

    public HighAudioItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_high_audio, "/home/detail/high_audio");
        setOnPreferenceClickListener(new PreferenceClickListener(context, this));
    }

    /** The connection state of the earphone changed; the row is usable only while connected. */
    public void onConnectionChange(int connectionState) {
        setEnabled(connectionState == DetailItemSupport.STATE_CONNECTED);
    }

    /**
     * Static entry that runs the base row's click handling for the given item.
     */
    public static void onItemClick(HighAudioItem item) {
        item.onItemClicked();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        // Every earphone update re-evaluates the enabled state, so the row follows a disconnect
        // without an observer of its own.
        onConnectionChange(earphone.getConnectionState());
    }

    /**
     * Returning true tells the preference framework the click was handled; the route is the same
     * one given to the constructor.
     */
    public static boolean onHighAudioPreferenceClick(Context context, HighAudioItem item, Preference preference) {
        DetailItemSupport.navigate(context, item.mViewModel, "/home/detail/high_audio");
        return true;
    }
}
