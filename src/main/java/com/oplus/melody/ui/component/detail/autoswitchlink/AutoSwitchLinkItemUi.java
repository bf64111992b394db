/*
 * Drives the auto-switch toggle through an async filter check on both the display and the change
 * paths. Earphone updates and addresses from the feature LiveData end in refreshItem, which asks
 * the filter helper and then shows the switch via refreshItemWithResult. A user change is refused
 * by the preference and kept in mPendingChecked. Turning on goes straight to the filter check,
 * while turning off passes a confirm dialog first. handleSwitchResult then either shows the
 * unavailable notice, or sets the switch, sends the feature command and stores the setting on
 * success.
 */
package com.oplus.melody.ui.component.detail.autoswitchlink;

import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailSwitchItem;

import java.util.concurrent.CompletableFuture;

import app.detail.DetailMainViewModel;
import app.earphone2.RunnableDispatcher;
import app.helper.MelodyPreferences;
import app.livedata.MelodyThreads;
import app.ui.preference.AutoSwitchLinkToggleListener;
import app.ui.preference.AutoSwitchLinkVO;
import app.ui.preference.DeferredActionRunnable;
import app.ui.preference.PreferenceChangeDispatcher;
import app.ui.preference.PreferenceUpdateTask;
import multiselect.ButtonClickListener;
import renmezo.filter.RenmeZoFilterHelper;
import ui.dialog.DialogClickListener;
import util.Logger2;

/**
 * Automatic switching of the earphone between the devices of the same account. Under LE audio the
 * function can be filtered out; then the row is disabled and a change is refused with a notice.
 * Turning it off asks first.
 */
public class AutoSwitchLinkItemUi extends DetailSwitchItem {
    public static final String ITEM_NAME = "AutoSwitchLinkItem";
    private static final String TAG = "AutoSwitchLinkItemUi";
    private boolean mFiltered;
    /**
     * The value the user asked for, held across the dialog and the async filter check until
     * handleSwitchResult applies it.
     */
    private boolean mPendingChecked;

    public AutoSwitchLinkItemUi(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_auto_switch_link, R.string.melody_ui_detail_item_auto_switch_link_summary, DetailItemSupport.FEATURE_MULTI_CONNECT);
        setOnPreferenceChangeListener(new PreferenceChangeDispatcher(this, 0));
        if (lifecycleOwner != null) {
            // The feature LiveData carries an address; onAddressChanged ignores any other
            // device's.
            viewModel.getFeatureLiveData().observe(lifecycleOwner, address -> onAddressChanged(this, address));
        }
    }

    @Override
    protected int getFeatureStatus(EarphoneDTO earphone) {
        // The status DetailSwitchItem gets for this feature comes from the ObveToSwitch field.
        return earphone.getObveToSwitchStatus();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        onDataChanged(this, new AutoSwitchLinkVO(earphone));
    }

    public static void onDataChanged(AutoSwitchLinkItemUi item, AutoSwitchLinkVO vo) {
        // Hands the VO to DeferredActionRunnable on the main thread.
        MelodyThreads.runOnMainThread(new DeferredActionRunnable(item, vo, 0));
    }

    /** Reads the filter state of the device, then shows the state of the VO. */
    public static void refreshItem(AutoSwitchLinkItemUi item, AutoSwitchLinkVO vo) {
        RenmeZoFilterHelper.getInstance().needFilterAsync(vo.getAddress(), ITEM_NAME, new PreferenceUpdateTask(item, vo, 0));
    }

    public static void refreshItemWithResult(AutoSwitchLinkItemUi item, AutoSwitchLinkVO vo, boolean filtered) {
        MelodyThreads.runOnMainThread(() -> {
            item.mFiltered = filtered;
            // Example: connected but filtered gives a disabled row still showing the earphone's
            // checked state; unfiltered but disconnected also disables it.
            item.setEnabled(!filtered && vo.getConnectionState() == DetailItemSupport.STATE_CONNECTED);
            item.setChecked(vo.isObveToSwitchStatusOpened());
        });
    }

    /** The LE audio switch of a device changed: the item of that device reads its state again. */
    public static void onAddressChanged(AutoSwitchLinkItemUi item, String address) {
        if (DetailItemSupport.sameAddress(item.mViewModel, address)) {
            // The earphone is read off the main thread; an unknown address ends the chain without
            // a refresh.
            CompletableFuture.supplyAsync(() -> item.mViewModel.getEarphone(address)).thenAccept(earphone -> {
                if (earphone != null) {
                    refreshItem(item, new AutoSwitchLinkVO(earphone));
                }
            });
        }
    }

    public static boolean handlePreferenceChange(AutoSwitchLinkItemUi item, Preference preference, Object newValue) {
        boolean checked = Boolean.TRUE.equals(newValue);
        item.mPendingChecked = checked;
        // Turning on needs no confirmation, only the filter check.
        if (checked) {
            RenmeZoFilterHelper.getInstance().needFilterAsync(item.mViewModel.address, ITEM_NAME, new AutoSwitchLinkToggleListener(item, 0));
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(item.mContext);
            builder.setTitle(R.string.melody_ui_detail_item_auto_switch_link_close_title);
            builder.setPositiveButton(R.string.melody_ui_detail_item_turn_off, new ButtonClickListener(item, 2));
            builder.setNegativeButton(android.R.string.cancel, new ButtonClickListener(item, 2));
            builder.show();
        }
        // Always refuses the change, so the switch does not move now. It is set in
        // handleSwitchResult once the filter check passes, and stays as it was after cancel or a
        // filtered result.
        return false;
    }

    /** A button of the "turn off" dialog: the positive one checks the filter, then turns it off. */
    public static void onSwitchDialogClick(AutoSwitchLinkItemUi item, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Cancel only dismisses, leaving the switch on because the change was refused.
            RenmeZoFilterHelper.getInstance().needFilterAsync(item.mViewModel.address, ITEM_NAME, new AutoSwitchLinkToggleListener(item, 1));
        }
        dialog.dismiss();
    }

    /** Filter result before turning on. */
    public static void handleCheckResult(AutoSwitchLinkItemUi item, boolean filtered) {
        // The turn-on and turn-off paths end in the same handling.
        handleSwitchResult(item, filtered);
    }

    /** Filter result before sending the change: a filtered function gets a notice instead. */
    public static void handleSwitchResult(AutoSwitchLinkItemUi item, boolean filtered) {
        MelodyThreads.runOnMainThread(() -> {
            // A filtered function leaves the switch and mPendingChecked untouched.
            if (filtered) {
                AlertDialogBuilder builder = new AlertDialogBuilder(item.mContext);
                builder.setMessage(R.string.melody_ui_detail_item_unavailable_le_audio);
                builder.setPositiveButton(android.R.string.ok, new DialogClickListener(item, 6));
                builder.show();
                return;
            }
            boolean checked = item.mPendingChecked;
            // The switch shows the new state before the earphone answers.
            item.setChecked(checked);
            // Captured before the async result, so the setting is stored for the device the
            // command went to.
            String address = item.mViewModel.address;
            CompletableFuture<SetCommandDTO> future = DetailItemSupport.setFeature(item.mViewModel, item.mFeature, checked, new RunnableDispatcher(item, checked, 2));
            // setFeature can return null, and then nothing is stored.
            if (future != null) {
                // The accepted choice is kept as the "auto_switch_link" setting of the device,
                // which the device card, the host triangle sync and the guide read.
                future.thenAccept(result -> {
                    if (result != null && result.getSetCommandStatus() == 0) {
                        MelodyPreferences.setAutoSwitchLink(address, checked);
                    }
                });
            }
        });
    }

    public static void onDialogClick(AutoSwitchLinkItemUi item, DialogInterface dialog, int which) {
        Logger2.debug(TAG, "unavailable notice closed");
        dialog.dismiss();
    }

    /** Whether the function is filtered for the device (true: not available). */
    public static void handleResult(AutoSwitchLinkItemUi item, boolean filtered) {
        item.mFiltered = filtered;
        // Only disables; re-enabling happens in refreshItemWithResult, not here.
        if (filtered) {
            item.setEnabled(false);
        }
    }

    public static boolean handlePreferenceClick(AutoSwitchLinkItemUi item, Preference preference) {
        // False leaves the click to default handling; changes arrive through the change listener.
        return false;
    }

    public static void setCheckedState(AutoSwitchLinkItemUi item, boolean checked) {
        // Sets the opposite of checked, which is the state from before the request.
        item.setChecked(!checked);
    }
}
