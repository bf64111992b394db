/*
 * Jump row for /home/detail/headset_shoot whose summary tells whether the earphone's
 * click-to-take-picture status is on.
 */
package com.oplus.melody.ui.component.detail.camera;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;

/** Opens the headset shoot screen (take a photo or record with a tap on the earphone). */
public class HeadsetShootItem extends DetailJumpItem {
    public static final String ITEM_NAME = "HeadSetShootItem";

    public HeadsetShootItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_common_headset_camera_title, "/home/detail/headset_shoot");
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        // Only the on or off summary changes here; the route given to the constructor handles the
        // jump.
        setSummary(DetailItemSupport.isOn(earphone.getClickToTakePicStatus()) ? R.string.melody_ui_detail_item_status_on : R.string.melody_ui_detail_item_status_off);
    }
}
