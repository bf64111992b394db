/*
 * Detail row that opens the game sound route. Each earphone change sets the enabled state from the
 * connection and the summary from the game sound status, even while disconnected.
 */
package com.oplus.melody.ui.component.detail.gamemode;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;
import androidx.preference.Preference;

/** Opens the game sound settings; the status says whether game sound is on. */
public class GameSetItem extends DetailJumpItem {
    public static final String ITEM_NAME = "GameSetItem";

    public GameSetItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_game_set, "/home/detail/game_sound");
        setOnPreferenceClickListener(new melody.about.PreferenceListener(this, 2));
    }

    /** The connection state of the earphone changed; the row is usable only while connected. */
    public void onEarphoneDataChanged(int connectionState) {
        // Any state other than STATE_CONNECTED disables the row.
        setEnabled(connectionState == DetailItemSupport.STATE_CONNECTED);
    }

    public static void onItemClick(GameSetItem item) {
        item.onItemClicked();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        onEarphoneDataChanged(earphone.getConnectionState());
        // The summary is written on every change, so a disconnected earphone still shows its last
        // reported on or off state.
        setSummary(DetailItemSupport.isOn(earphone.getGameSoundStatus()) ? R.string.melody_ui_detail_item_status_on : R.string.melody_ui_detail_item_status_off);
    }

    public static boolean handlePreferenceClick(GameSetItem item, Preference preference) {
        onItemClick(item);
        return true;
    }

}
