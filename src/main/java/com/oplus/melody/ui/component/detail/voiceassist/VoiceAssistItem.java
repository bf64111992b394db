/*
 * Adds a jump row to the detail screen that opens the voice assistant route when clicked. Each
 * earphone update re-derives whether the row is enabled, using only the connection state.
 */
package com.oplus.melody.ui.component.detail.voiceassist;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;

/** Opens the voice assistant settings (wake word and voice commands). */
public class VoiceAssistItem extends DetailJumpItem {
    public static final String ITEM_NAME = "VoiceAssistItem";

    public VoiceAssistItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        // This route string is the same one named on VoiceAssistActivity; the base jump item
        // navigates to it.
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_voice_assist, "/home/detail/voice_assist");
    }

    /** The connection state of the earphone changed; the row is usable only while connected. */
    public void onConnectionChange(int connectionState) {
        // Any state other than STATE_CONNECTED greys the row out, including intermediate
        // connecting states.
        setEnabled(connectionState == DetailItemSupport.STATE_CONNECTED);
    }

    /**
     * This static entry only forwards to the item's own click handling, which performs the
     * navigation.
     */
    public static void onItemClick(VoiceAssistItem item) {
        item.onItemClicked();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        // Nothing else from the earphone update is used here.
        onConnectionChange(earphone.getConnectionState());
    }

    /**
     * Exposes the view model that this row inherits from DetailJumpItem.
     */
    public DetailMainViewModel getMViewModel() {
        return mViewModel;
    }
}
