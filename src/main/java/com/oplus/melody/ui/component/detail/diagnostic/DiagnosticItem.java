/*
 * Jump row for /home/detail/diagnosis that is enabled only while the earphone is connected.
 */
package com.oplus.melody.ui.component.detail.diagnostic;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;

/** Opens the diagnosis of the earphone (checks of the link, battery and sensors). */
public class DiagnosticItem extends DetailJumpItem {
    public static final String ITEM_NAME = "diagnostic";

    public DiagnosticItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_diagnostic, "/home/detail/diagnosis");
    }

    /** The connection state of the earphone changed; the row is usable only while connected. */
    public void onEarphoneConnectionChanged(int connectionState) {
        setEnabled(connectionState == DetailItemSupport.STATE_CONNECTED);
    }

    public static void onItemClick(DiagnosticItem item) {
        // Routes a click from outside through the base class's onItemClicked.
        item.onItemClicked();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        // Every earphone update recomputes the enabled state from its connection state alone.
        onEarphoneConnectionChanged(earphone.getConnectionState());
    }
}
