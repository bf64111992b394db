/*
 * Switch row for free dialog. A switch change posts a BrivoLioTask (mode 0) to the main thread and
 * accepts the new value at once. handleSwitchChange sends setDeviceModeAsync for
 * FEATURE_FREE_DIALOG. If no future comes back, the switch is set back directly. A refused reply
 * posts a BrivoLioTask with mode 1, and so does onSetCommandError after it logs the failure.
 */
package com.oplus.melody.ui.component.detail.freedialog;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailSwitchItem;

import java.util.concurrent.CompletableFuture;

import app.detail.DetailMainViewModel;
import app.detail.ErrorFunction;
import app.livedata.MelodyThreads;
import app.ui.preference.PreferenceChangeDispatcher;
import brivolio.BrivoLioTask;
import function.OneArgFunction;
import util.Logger2;

/**
 * Free dialog switch: speaking while music plays pauses it and lets the surroundings through; the
 * music resumes after the set recovery time.
 */
public class FreeDialogItem extends DetailSwitchItem {
    public static final String ITEM_NAME = "FreeDialogItem";
    private static final String TAG = "FreeDialogItem";

    public FreeDialogItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_free_dialog, R.string.melody_ui_detail_item_free_dialog_summary, DetailItemSupport.FEATURE_FREE_DIALOG);
        setOnPreferenceChangeListener(new PreferenceChangeDispatcher(this, 1));
    }

    @Override
    protected int getFeatureStatus(EarphoneDTO earphone) {
        // The switch state is read from the earphone's BrivoLio status.
        return earphone.getBrivoLioStatus();
    }

    public static boolean handlePreferenceChange(FreeDialogItem item, Preference preference, Object newValue) {
        MelodyThreads.runOnMainThread(new BrivoLioTask(item, Boolean.TRUE.equals(newValue), 0));
        // Returning true lets the switch keep the new value before the earphone answers; a refusal
        // is handled later through handleSwitchChange.
        return true;
    }

    /** The row itself (not the switch) was tapped: toggles like the switch. */
    public static boolean handlePreferenceClick(FreeDialogItem item, Preference preference) {
        // Returns false, so the click is not reported as handled here.
        return false;
    }

    /** Sends the new state; a refused command or an error puts the switch back. */
    public static void handleSwitchChange(FreeDialogItem item, boolean checked) {
        CompletableFuture<SetCommandDTO> future = EarphoneRepository.getInstance().setDeviceModeAsync(item.mViewModel.address, DetailItemSupport.FEATURE_FREE_DIALOG, checked);
        // A null future means no command was sent, so the switch goes back at once on the calling
        // thread.
        if (future == null) {
            item.setChecked(!checked);
            return;
        }
        future.thenAccept(result -> {
            // Status 0 is success; a null result counts as refused.
            if (result == null || result.getSetCommandStatus() != 0) {
                MelodyThreads.runOnMainThread(new BrivoLioTask(item, checked, 1));
            }
        }).exceptionally(new ErrorFunction(item, checked, 1));
    }

    public static Void onSetCommandError(FreeDialogItem item, boolean checked, Throwable error) {
        Logger2.log(6, TAG, "set free dialog " + checked, error);
        // Uses the same mode-1 task as a refused reply, so an exception and a refusal end the same
        // way.
        MelodyThreads.runOnMainThread(new BrivoLioTask(item, checked, 1));
        return null;
    }

    /**
     * Just passes the value to the given function.
     */
    public static void onBrivoLioChanged(OneArgFunction function, Object value) {
        function.invoke(value);
    }
}
