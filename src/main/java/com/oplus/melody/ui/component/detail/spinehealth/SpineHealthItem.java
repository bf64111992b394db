/*
 * Switch row for live spine monitoring, with its state taken from the earphone's spine monitor
 * status. Each earphone update also rewrites the summary from the calibration state.
 * handleDialogClick simply dismisses whatever dialog it is attached to.
 */
package com.oplus.melody.ui.component.detail.spinehealth;

import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailSwitchItem;

import app.detail.DetailMainViewModel;

/** Neck (cervical spine) health monitoring through the head-tracking sensors of the earphone. */
public class SpineHealthItem extends DetailSwitchItem {
    public static final String ITEM_NAME = "SpineHealthItem";

    public SpineHealthItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_spine_health, R.string.melody_ui_detail_item_spine_health_summary, DetailItemSupport.FEATURE_SPINE_LIVE_MONITOR);
    }

    @Override
    protected int getFeatureStatus(EarphoneDTO earphone) {
        return earphone.getSpineLiveMonitorStatus();
    }

    /** The calibration state of the sensors: monitoring needs a finished calibration (1). */
    public static void onDataChanged(SpineHealthItem item, Integer calibrateState) {
        // Any other value, including null or 0, shows the calibration prompt instead of the normal
        // summary.
        item.setSummary(calibrateState != null && calibrateState == 1 ? R.string.melody_ui_detail_item_spine_health_summary : R.string.melody_ui_detail_item_spine_health_calibrate);
    }

    /** The monitoring notice has only a close button. */
    public static void handleDialogClick(DialogInterface dialog, int which) {
        // which is ignored, so every button just closes the dialog.
        dialog.dismiss();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        // Runs on each earphone update, so the summary follows calibration as it changes.
        onDataChanged(this, earphone.getSpineCalibrateState());
    }
}
