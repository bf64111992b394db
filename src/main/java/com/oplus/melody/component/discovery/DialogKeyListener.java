/*
 * Handles key presses for three dialogs, chosen by selector, with target cast to the type that
 * selector expects. Selector 0 cancels the discovery dialog, selector 1 closes the
 * firmware-upgrade loading dialog, and any other value finishes the hearing-enhancement activity.
 * A selector paired with a target of another type throws ClassCastException.
 */
package com.oplus.melody.component.discovery;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import app.livedata.MelodyThreads;
import app.ui.firmware.FirmwareUpgradeFragment;
import util.Logger2;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final int selector;
    public final Object target;

    public DialogKeyListener(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        boolean handled = true;
        switch (this.selector) {
            case 0: {
                DiscoveryDialogActivity activity = (DiscoveryDialogActivity) this.target;
                // Only KEYCODE_BACK (4) is consumed; the cancel runs on ACTION_DOWN (0), yet the
                // matching ACTION_UP also returns true, so neither event reaches further handlers.
                if (keyCode == 4) {
                    if (keyEvent.getAction() == 0) {
                        Logger2.debug("DiscoveryDialogActivity", "dialogCancel");
                        // The flag is set before dismissDialog so code run by the dismissal can
                        // already see the dialog was cancelled.
                        activity.cancelled = true;
                        activity.dismissDialog();
                        // Backstop: the popup goes even when no dismiss callback arrives.
                        MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(
                                () -> MelodyThreads.runOnMainThread(() -> {
                                    // This runs 300 ms later on the main thread, and the
                                    // isFinishing check skips performDismiss when the activity is
                                    // already closing by then.
                                    if (!activity.isFinishing()) {
                                        activity.performDismiss();
                                    }
                                }), 300L, TimeUnit.MILLISECONDS);
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
            case 1: {
                FirmwareUpgradeFragment fragment = (FirmwareUpgradeFragment) this.target;
                // Unlike case 0, this reacts to every action of the back key, so both the down and
                // up events reach the dismiss.
                if (keyCode == 4) {
                    Logger2.info("FirmwareUpgradeFragment", "dialog KEYCODE_BACK ");
                    androidx.appcompat.app.AppCompatDialog loadingDialog = fragment.getLoadingDialog();
                    // No loading dialog may exist, in which case back is still consumed but
                    // nothing is dismissed.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
            default: {
                Activity activity = (HearingEnhancementActivity) this.target;
                if (keyCode == 4 && keyEvent.getAction() == 0) {
                    activity.finish();
                }
                // Returns false even after finish, so the dialog still runs its own handling of
                // the key.
                return false;
            }
        }
    }
}
