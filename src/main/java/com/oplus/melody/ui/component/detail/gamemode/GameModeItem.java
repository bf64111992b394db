/*
 * Switch row for game mode. A switch change sends setDeviceModeAsync for FEATURE_GAME_MODE and
 * accepts the change at once if a request went out. The reply goes through a ResultConsumer to
 * onSetCommandResult. A refusal posts a SyncRunnable to the main thread, and a success is tracked.
 * Exceptions go to a shared ErrorLogFunction constant.
 */
package com.oplus.melody.ui.component.detail.gamemode;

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
import app.detail.ResultConsumer;
import app.gamesound.ErrorLogFunction;
import app.gamesound.PreferenceChangeHandler;
import app.livedata.MelodyThreads;
import sync.triangle.SyncRunnable;
import util.Logger2;

/** Game mode switch (low latency) of products without game sound settings. */
public class GameModeItem extends DetailSwitchItem {
    public static final String ITEM_NAME = "GameModeItem";
    private static final String TAG = "GameModeItem";

    public GameModeItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_earphone_function_control_game_mode, R.string.melody_ui_detail_item_game_mode_summary, DetailItemSupport.FEATURE_GAME_MODE);
        setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 0));
    }

    @Override
    protected int getFeatureStatus(EarphoneDTO earphone) {
        // The switch state is read from the earphone's game mode status.
        return earphone.getGameModeStatus();
    }

    public static boolean handlePreferenceChange(GameModeItem item, Preference preference, Object newValue) {
        boolean checked = Boolean.TRUE.equals(newValue);
        CompletableFuture<SetCommandDTO> future = EarphoneRepository.getInstance().setDeviceModeAsync(item.mViewModel.address, DetailItemSupport.FEATURE_GAME_MODE, checked);
        // Returning false rejects the change, so the switch keeps its old value when no command
        // could be sent.
        if (future == null) {
            return false;
        }
        // Returning true lets the switch show the new value before the reply arrives.
        future.thenAccept(new ResultConsumer(item, checked, 1)).exceptionally(ErrorLogFunction.GAME_MODE_ERROR);
        return true;
    }

    /** A refused command puts the switch back on the main thread. */
    public static void onSetCommandResult(GameModeItem item, boolean checked, SetCommandDTO result) {
        // A null result counts as refused, just like a non-zero status.
        if (result == null || result.getSetCommandStatus() != 0) {
            Logger2.log(5, TAG, "set game mode " + checked + " failed");
            MelodyThreads.runOnMainThread(new SyncRunnable(item, checked, 3));
        } else {
            // Tracking happens only on success, with "1" for on and "0" for off.
            DetailItemSupport.track(item.mViewModel, DetailItemSupport.FEATURE_GAME_MODE, checked ? "1" : "0");
        }
    }

    /** The switch shows the opposite of the state that was asked for. */
    public static void updateSwitch(GameModeItem item, boolean checked) {
        // Example: turning the switch on is refused, so checked is true and the switch is set to
        // off.
        item.setChecked(!checked);
    }

    public static Void handleError(Throwable error) {
        // Returns null to fit a handler that must produce a Void result.
        Logger2.log(6, TAG, "set game mode", error);
        return null;
    }
}
