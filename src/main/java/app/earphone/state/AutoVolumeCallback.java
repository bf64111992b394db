/*
 * Callback that gets the result of an auto-volume set command. It logs the outcome and, on
 * failure, sets the activity's switch back. checked is the value the user chose.
 */
package app.earphone.state;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.autovolume.ControlAutoVolumeActivity;

import app.livedata.MelodyThreads;
import function.OneArgFunction;
import kotlin.Unit;
import util.Logger2;

/**
 * Result of switching auto volume on ControlAutoVolumeActivity (CheckedChangeHandler, through
 * ActionConsumer kind 7). Status 0 is success; otherwise the switch is set back on the main thread
 * to the state before the user's change.
 */
public final class AutoVolumeCallback implements OneArgFunction<SetCommandDTO, Unit> {
    public final ControlAutoVolumeActivity activity;
    public final boolean checked;

    public AutoVolumeCallback(ControlAutoVolumeActivity activity, boolean checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public Unit invoke(SetCommandDTO result) {
        // A null result counts as a failure, the same as any non-zero status.
        if (result != null && result.getSetCommandStatus() == 0) {
            Logger2.info("AutoVolumeActivity", "set auto volume " + this.checked + " succeed");
            return Unit.INSTANCE;
        }
        Logger2.info("AutoVolumeActivity", "set auto volume " + this.checked + " failed");
        // The switch is a view, so the revert runs on the main thread. If the activity is
        // finishing by the time that task runs, the revert is skipped. Example: the user turns the
        // switch on (checked true), the status is non-zero, and setSwitchChecked(false) runs.
        MelodyThreads.runOnMainThread(() -> {
            if (!this.activity.isFinishing()) {
                this.activity.setSwitchChecked(!this.checked);
            }
        });
        return Unit.INSTANCE;
    }
}
