/*
 * Handles the user cancelling the firmware check dialog. The check is marked completed first, so a
 * result that still arrives is ignored, and then the check's future is cancelled with interruption
 * allowed.
 */
package app.ui.firmware;

import android.content.DialogInterface;

import java.util.concurrent.CompletableFuture;

import util.Logger2;

/**
 * Cancel of the "checking for new firmware" dialog: the pending check stops, and its late result
 * is ignored (checkCompleted).
 */
public final class CancelCheckListener implements DialogInterface.OnCancelListener {
    public final CompletableFuture<?> future;
    public final FirmwareUpgradeFragment fragment;

    public CancelCheckListener(CompletableFuture<?> future, FirmwareUpgradeFragment fragment) {
        this.future = future;
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger2.debug("FirmwareUpgradeFragment", "check canceled by user");
        fragment.setCheckCompleted(true);
        // A null future only skips the cancel; the check stays marked completed.
        if (future != null) {
            future.cancel(true);
        }
    }
}
