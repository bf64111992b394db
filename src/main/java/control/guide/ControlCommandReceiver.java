/*
 * Bridges a view model's command status to subclasses. observe registers a MelodyEventObserver of
 * kind 15 for this receiver, which leads to onCommandStatusChanged. That method filters out nulls
 * and forwards the rest to onStatusChanged.
 */
package control.guide;

import androidx.lifecycle.LifecycleOwner;

import app.event.MelodyEventObserver;
import app.wellevel.CommandStatus;
import app.wellevel.WelleVelViewModel;

/**
 * Receiver of the earphone's control-guide feedback: the command status of each practised tap
 * (WelleVelViewModel.commandStatus) and the guide's own play/stop actions. Subclasses give the
 * page feedback (WelleVelController) and the sample sounds (WelleVelSound).
 */
public abstract class ControlCommandReceiver {

    /** A command status arrived (operation, operationStatus). */
    public abstract void onStatusChanged(CommandStatus commandStatus);

    /** The guide asks to pause (0) or stop (1) what this receiver does. */
    public abstract void onControlAction(int action);

    /** Starts receiving vm's command status while owner is started. */
    public void observe(LifecycleOwner owner, WelleVelViewModel vm) {
        vm.getCommandStatus().observe(owner, new MelodyEventObserver(this, 15));
    }

    /** Entry of MelodyEventObserver kind 15; null statuses are dropped. */
    public void onCommandStatusChanged(CommandStatus commandStatus) {
        // Subclasses can rely on a non-null argument in onStatusChanged.
        if (commandStatus != null) {
            onStatusChanged(commandStatus);
        }
    }
}
