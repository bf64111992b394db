/*
 * Detail row for the fit test that stays enabled with or without an earphone. Its summary shows a
 * no-device text unless the connection state is STATE_CONNECTED. A tap checks mEarphone: if it is
 * not connected, a toast appears; otherwise the row navigates to the fit detection route.
 * mEarphone is assigned by updateEarphone, which onEarphoneResult posts to the main thread. The
 * onEarphoneChanged override does not assign it itself; it only updates the summary.
 */
package com.oplus.melody.ui.component.detail.fitdetection;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;
import app.livedata.MelodyThreads;
import app.listener.PreferenceClickListener;
import util.Logger2;
import zalledor.EarphoneStatus;

/**
 * Opens the fit detection (ear tip fit test). The test needs a connected earphone; without one
 * the row stays and a tap says so.
 */
public class FitDetectionItem extends DetailJumpItem {
    public static final String ITEM_NAME = "telraLor";
    private static final String TAG = "FitDetectionItem";

    public FitDetectionItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_fit_detection, "/home/detail/fit_detection");
        setOnPreferenceClickListener(new PreferenceClickListener(this, 4));
    }

    @Override
    protected boolean isEnabledFor(EarphoneDTO earphone) {
        return true;
    }

    public static EarphoneDTO queryTelraLorState(FitDetectionItem item, String address) {
        return item.mViewModel.getEarphone(address);
    }

    public static void onDataChanged(FitDetectionItem item, Integer connectionState) {
        // Example: null or 0 shows the no-device text; STATE_CONNECTED clears the summary.
        item.setSummary(connectionState != null && connectionState == DetailItemSupport.STATE_CONNECTED ? null : item.mContext.getString(R.string.melody_ui_fit_detection_no_device));
    }

    public static void onEarphoneChanged(FitDetectionItem item, EarphoneStatus status) {
        // A missing or disconnected status becomes 0, which shows the no-device text.
        onDataChanged(item, status != null && status.isConnected() ? DetailItemSupport.STATE_CONNECTED : 0);
    }

    public static boolean handlePreferenceClick(FitDetectionItem item, Preference preference) {
        onItemClick(item);
        return true;
    }

    public static void onItemClick(FitDetectionItem item) {
        // This checks the stored mEarphone, not the current summary, so a tap before any earphone
        // is stored depends on how isConnected treats that value.
        if (!DetailItemSupport.isConnected(item.mEarphone)) {
            Logger2.log(5, TAG, "onItemClick, earphone not connected");
            android.widget.Toast.makeText(item.mContext, R.string.melody_ui_fit_detection_no_device, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // The route is named here again because the click listener set in the constructor replaces
        // the base click path.
        DetailItemSupport.navigate(item.mContext, item.mViewModel, "/home/detail/fit_detection");
    }

    public static void updateEarphone(FitDetectionItem item, EarphoneDTO earphone) {
        item.mEarphone = earphone;
        // The earphone must not be null here; onEarphoneResult calls this only with a non-null
        // value.
        onDataChanged(item, earphone.getConnectionState());
    }

    public static void onEarphoneResult(FitDetectionItem item, EarphoneDTO earphone, Throwable error) {
        if (earphone != null) {
            // The result can arrive on a worker thread, so the preference is updated on the main
            // thread.
            MelodyThreads.runOnMainThread(() -> updateEarphone(item, earphone));
        } else {
            // With no earphone only a log entry is written; the error may be null when the lookup
            // simply found nothing.
            Logger2.log(5, TAG, "onEarphoneResult", error);
        }
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        // The override does not assign mEarphone, so what a tap checks is unchanged.
        onDataChanged(this, earphone.getConnectionState());
    }
}
