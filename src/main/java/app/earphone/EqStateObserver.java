/*
 * Feeds two observed values into CustomEqFragment. Type 0 turns the game-mode status into
 * isGameSoundPending. Other types receive the bass-engine state, which updates the seek bar at
 * once when the fragment has no value awaiting confirmation or the device reports that value.
 * Otherwise the update goes to a DeferredActionRunnable posted 600 ms later, and every new state
 * cancels that task first.
 */
package app.earphone;

import java.util.Objects;

import app.gamesound.GameModeVo;
import app.livedata.MelodyThreads;
import app.melody.eq.BassEngineState;
import app.ui.preference.DeferredActionRunnable;
import observer.ValueObserver;
import util.Logger2;

public final class EqStateObserver implements ValueObserver {
    public final int type;
    public final CustomEqFragment fragment;

    public EqStateObserver(CustomEqFragment customEqFragment, int type) {
        this.type = type;
        this.fragment = customEqFragment;
    }

    @Override // observer.ValueObserver
    public final void onChanged(Object obj) {
        int type = this.type;
        if (type == 0) {
            CustomEqFragment customEqFragment = this.fragment;
            GameModeVo gameModeVo = (GameModeVo) obj;
            int[] frequencies = CustomEqFragment.FREQUENCIES;
            Objects.requireNonNull(customEqFragment);
            // Any status other than 1 sets the pending flag.
            customEqFragment.isGameSoundPending = gameModeVo.getStatus() != 1;
            Logger2.debug("CustomEqFragment", "mLowLatencyDisabled changed:" + customEqFragment.isGameSoundPending);
            return;
        }
        CustomEqFragment customEqFragment2 = this.fragment;
        BassEngineState bassEngineState = (BassEngineState) obj;
        int[] frequencies2 = CustomEqFragment.FREQUENCIES;
        Objects.requireNonNull(customEqFragment2);
        Logger2.info("CustomEqFragment", "bassEngine min:" + bassEngineState.getMinValue() + " max:" + bassEngineState.getMaxValue() + " current:" + bassEngineState.getCurrentValue() + " mLastSetBassValue:" + customEqFragment2.pendingValue);
        Runnable runnable = customEqFragment2.delayedTask;
        // Only one deferred update can wait at a time; a newer state replaces it.
        if (runnable != null) {
            MelodyThreads.SerialExecutors.mainHandler.removeCallbacks(runnable);
        }
        Integer lastValue = customEqFragment2.pendingValue;
        // With pendingValue 5 and the device reporting 5, or no pending value, the range is
        // applied and pending is cleared. If the device reports 3, the update waits 600 ms so that
        // a stale reading does not move the thumb the user just set.
        if (lastValue == null || lastValue.intValue() == bassEngineState.getCurrentValue()) {
            customEqFragment2.bassEngineSeekBar.updateRange(bassEngineState.getMinValue(), bassEngineState.getMaxValue(), bassEngineState.getCurrentValue());
            customEqFragment2.pendingValue = null;
            return;
        }
        DeferredActionRunnable deferredActionRunnable = new DeferredActionRunnable(customEqFragment2, bassEngineState, 3);
        customEqFragment2.delayedTask = deferredActionRunnable;
        MelodyThreads.SerialExecutors.mainHandler.postDelayed(deferredActionRunnable, 600L);
    }
}
