/*
 * Keeps the firmware row current from two sources. Earphone updates reach onEarphoneDataChanged
 * through onEarphoneChanged or an async refresh, while the firmware LiveData sets mNewFirmware and
 * redraws from the last known earphone. onEarphoneDataChanged enables the row by connection and
 * shows either the new-firmware title or the main version. It also opens the turn-on dialog the
 * first time a connected earphone reports automatic checking off. Clicks navigate to the firmware
 * route, and the dialog's positive button does the same with auto_firmware_update set to true.
 * onDestroy detaches the firmware observer and closes a dialog still showing.
 */
package com.oplus.melody.ui.component.detail.automaticfirmwareupdate;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import java.util.concurrent.CompletableFuture;

import app.detail.DetailMainViewModel;
import app.listener.DialogClickListener;
import app.listener.PreferenceClickListener;
import app.livedata.MelodyThreads;
import firmware.FirmwareUpgradeManager;
import multiselect.DismissListener;
import util.Logger2;

/**
 * The firmware row of products that update automatically: it shows the version, marks a new
 * firmware, opens the firmware page, and once per page offers to turn automatic update on when it
 * is off.
 */
public class AutoFirmwareUpdateItem extends DetailJumpItem {
    public static final String ITEM_NAME = "AutoFirmwareUpdateItem";
    private static final String TAG = "AutoFirmwareUpdateItem";
    private static final String ROUTE = "/home/detail/firmware_upgrade";
    /**
     * Set from the firmware LiveData; while true the summary shows the new-version title in place
     * of the version.
     */
    private boolean mNewFirmware;
    /**
     * Set before the dialog opens and never cleared, so this item offers the dialog at most once,
     * whatever the user answers.
     */
    private boolean mPrompted;
    /**
     * The dialog now showing, or null; cleared only by the dismiss of that same dialog instance.
     */
    private DialogInterface mDialog;
    private LiveData<FirmwareDTO> mFirmwareLiveData;
    private final Observer<FirmwareDTO> mFirmwareObserver = firmware -> onFirmwareChanged(this, firmware);

    public AutoFirmwareUpdateItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_auto_firmware_update, ROUTE);
        setOnPreferenceClickListener(new PreferenceClickListener(this, 2));
        mFirmwareLiveData = FirmwareUpgradeManager.getInstance().queryFirmware(viewModel.address);
        // Observed only when both exist; without an owner the row never learns of new firmware.
        if (mFirmwareLiveData != null && lifecycleOwner != null) {
            mFirmwareLiveData.observe(lifecycleOwner, mFirmwareObserver);
        }
    }

    public static EarphoneDTO queryAutoUpdateState(AutoFirmwareUpdateItem item, String address) {
        return item.mViewModel.getEarphone(address);
    }

    /** Firmware and auto-update state of the earphone. */
    public void onEarphoneDataChanged(zalledor.EarphoneStatus status) {
        if (status == null) {
            return;
        }
        setEnabled(status.isConnected());
        // The version comes from the device list over SPP and from the headset list otherwise.
        // Before the version arrives the value stays null, so the summary is cleared unless a new
        // firmware is known.
        String version = status.isVersionReceived() ? EarCapabilityUtils.getMainDeviceVersion(status.getMacAddress(),
                status.getIsSpp() ? status.getDeviceVersionList() : status.getHeadsetVersionList()) : null;
        if (mNewFirmware) {
            setSummary(R.string.melody_common_firmware_find_new_version_title);
        } else {
            setSummary(version);
        }
        // Example: connected, automatic checking off and mPrompted false opens the dialog; every
        // later update skips it because mPrompted is now true.
        if (status.isConnected() && !status.isOtaAutoCheckOn() && !mPrompted) {
            mPrompted = true;
            showAutoUpdateDialog();
        }
    }

    /** A new firmware is known for the earphone (null: none). */
    public static void onFirmwareChanged(AutoFirmwareUpdateItem item, FirmwareDTO firmware) {
        item.mNewFirmware = firmware != null;
        // Without an earphone yet, the summary waits for the next earphone update, which reads
        // mNewFirmware then.
        if (item.mEarphone != null) {
            item.onEarphoneDataChanged(new zalledor.EarphoneStatus(item.mEarphone));
        }
    }

    public static boolean handlePreferenceClick(AutoFirmwareUpdateItem item, Preference preference) {
        DetailItemSupport.navigate(item.mContext, item.mViewModel, ROUTE);
        return true;
    }

    private void showAutoUpdateDialog() {
        // Keeps a second dialog from stacking on one still open.
        if (mDialog != null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(mContext);
        builder.setTitle(R.string.melody_common_turn_on_auto_firmware_update);
        builder.setPositiveButton(R.string.melody_ui_detail_item_turn_on, new DialogClickListener(this, mViewModel.address, 1));
        builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(this, mViewModel.address, 1));
        builder.setOnDismissListener(new DismissListener(this, 3));
        mDialog = builder.show();
    }

    /** A button of the auto-update dialog; the positive one turns automatic update on. */
    public static void handleDialogClick(AutoFirmwareUpdateItem item, String address, DialogInterface dialog, int which) {
        // The address captured when the dialog was built must still match the view model's, so a
        // dialog outlasting a device change turns nothing on; cancel only dismisses.
        if (which == DialogInterface.BUTTON_POSITIVE && TextUtils.equals(address, item.mViewModel.address)) {
            applyChecked(item, true);
        }
        dialog.dismiss();
    }

    /** Turning automatic update on opens the firmware page, which switches it on and checks now. */
    public static void applyChecked(AutoFirmwareUpdateItem item, boolean checked) {
        Logger2.debug(TAG, "applyChecked " + checked);
        if (checked) {
            // Only true acts, and this item never sends the setting itself; it passes the request
            // to the firmware page as the auto_firmware_update extra.
            DetailItemSupport.navigate(item.mContext, item.mViewModel, ROUTE, "auto_firmware_update", "true");
        }
    }

    public static void onUpdateDialogDismiss(AutoFirmwareUpdateItem item, DialogInterface dialog) {
        // Compares instances, so a dismiss from an older dialog cannot clear the field for a newer
        // one.
        if (item.mDialog == dialog) {
            item.mDialog = null;
        }
    }

    /** The LE audio switch of a device changed; the item of that device reads its state again. */
    public static void refreshState(AutoFirmwareUpdateItem item, String address) {
        if (DetailItemSupport.sameAddress(item.mViewModel, address)) {
            refresh(item);
        }
    }

    public static void refresh(AutoFirmwareUpdateItem item) {
        String address = item.mViewModel.address;
        // The earphone is read off the main thread in the common pool; the result is handed on
        // whether the read returned or threw.
        CompletableFuture.supplyAsync(() -> queryAutoUpdateState(item, address))
                .whenComplete((earphone, error) -> onEarphoneResult(item, earphone, error));
    }

    public static void onEarphoneResult(AutoFirmwareUpdateItem item, EarphoneDTO earphone, Throwable error) {
        // Covers both a failed read and an unknown address; in the latter case error is null.
        if (earphone == null) {
            Logger2.log(5, TAG, "onEarphoneResult: no earphone", error);
            return;
        }
        // Posted to the main thread because the summary, enabled state and dialog are view work.
        MelodyThreads.runOnMainThread(() -> item.onEarphoneDataChanged(new zalledor.EarphoneStatus(earphone)));
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        onEarphoneDataChanged(new zalledor.EarphoneStatus(earphone));
    }

    @Override
    public void onDestroy() {
        // Detaches the observer so firmware updates no longer reach this item once it is
        // destroyed.
        if (mFirmwareLiveData != null) {
            mFirmwareLiveData.removeObserver(mFirmwareObserver);
        }
        if (mDialog != null) {
            // Closes a dialog still open so it does not outlive the item.
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
