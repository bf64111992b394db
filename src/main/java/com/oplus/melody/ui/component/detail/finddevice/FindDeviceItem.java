/*
 * Detail row that opens the find-device route; isEnabledFor returns true, so it stays enabled
 * whatever state the earphone reports.
 */
package com.oplus.melody.ui.component.detail.finddevice;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;

/** Opens the find-device screen; it works for a disconnected earphone too (last known place). */
public class FindDeviceItem extends DetailJumpItem {
    public static final String ITEM_NAME = "findDevice";

    public FindDeviceItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_find_device_title, "/home/detail/find_device");
    }

    @Override
    protected boolean isEnabledFor(EarphoneDTO earphone) {
        return true;
    }
}
