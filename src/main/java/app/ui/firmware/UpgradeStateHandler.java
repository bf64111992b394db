/*
 * Observes upgrade statuses and acts only on those for the fragment's own address while the
 * fragment is in state 2 or 3. Until the finishing state arrives, each status sets state 3 and
 * moves the progress bar. The finishing state then either completes the upgrade or shows the
 * finish status as an error.
 */
package app.ui.firmware;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import firmware.FirmwareStatus;
import util.Logger2;

/**
 * Upgrade state of the earphone during a manual upgrade. State 1048584 ends the upgrade: a finish
 * status of 0 is success (state 5, the page shows the new version), any other is an error.
 */
public final class UpgradeStateHandler implements Observer<FirmwareStatus> {
    public static final int STATE_UPGRADE_FINISHED = 1048584;
    public final FirmwareUpgradeFragment fragment;

    public UpgradeStateHandler(FirmwareUpgradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(FirmwareStatus status) {
        // A null status or one for another address is dropped.
        if (status == null || !TextUtils.equals(status.getMAddress(), fragment.getMacAddress())) {
            return;
        }
        int state = fragment.getUpgradeState();
        // Only a running download/upgrade (states 2 and 3) reacts.
        if (state != 2 && state != 3) {
            return;
        }
        Logger2.debug("FirmwareUpgradeFragment", "onUpgradeStateChanged state=" + status.getMUpgradeState()
                + " finish=" + status.getMUpgradeFinishStatus());
        if (status.getMUpgradeState() != STATE_UPGRADE_FINISHED) {
            // For example, 40 percent is shown as 2000, which the 5000 scale draws as 40 of 100.
            fragment.setCurrentState(3);
            // The bar's scale (5000 shows 100) for the engine's percent.
            fragment.showDownloadProgress(status.getMUpgradePercent() * 50);
            return;
        }
        if (status.getMUpgradeFinishStatus() == 0) {
            fragment.setCurrentState(5);
            // Success lets the screen turn off again and shows the version as current.
            fragment.clearKeepScreenOnFlag();
            fragment.showNoNewVersion(null, false);
        } else {
            // The fragment state is left as it is here; the finish status is passed as the error
            // code.
            fragment.showUpgradeError(status.getMUpgradeFinishStatus());
        }
    }
}
