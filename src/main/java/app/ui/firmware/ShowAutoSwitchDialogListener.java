/*
 * Reports a dismissed automatic-update prompt as a click event with code 47 and value "0",
 * carrying the earphone's product id, address and the version the fragment shows.
 */
package app.ui.firmware;

import android.content.DialogInterface;

import app.track.AppTrackHelper;
import zalledor.EarphoneStatus;

/**
 * The "turn on automatic update" prompt was closed without a choice: reported as declined.
 */
public final class ShowAutoSwitchDialogListener implements DialogInterface.OnCancelListener {
    public final EarphoneStatus earphone;
    public final FirmwareUpgradeFragment fragment;

    public ShowAutoSwitchDialogListener(EarphoneStatus earphone, FirmwareUpgradeFragment fragment) {
        this.earphone = earphone;
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only when the dialog is cancelled, not when it is dismissed by a button.
        AppTrackHelper.trackFunClick(earphone.getProductId(), earphone.getMacAddress(),
                fragment.getCurrentVersion(earphone), 47, "0");
    }
}
