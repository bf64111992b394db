/*
 * Detail-screen row that opens the lab route; unlike rows gated on the earphone, it stays enabled
 * whatever the earphone reports.
 */
package com.oplus.melody.ui.component.detail.lab;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;

/** Opens the lab page (experimental functions such as automatic volume). */
public class LabItem extends DetailJumpItem {
    public static final String ITEM_NAME = "LabItem";

    public LabItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_lab, "/home/detail/lab");
    }

    /**
     * Returning true for every earphone, connected or not, keeps the row tappable at all times.
     */
    @Override
    protected boolean isEnabledFor(EarphoneDTO earphone) {
        return true;
    }
}
