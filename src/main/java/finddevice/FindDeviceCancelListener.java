/*
 * When a dialog is cancelled, calls forceToPlay(false) on the fragment's tone state machine, which
 * is the same call DialogClickListener makes for action 0.
 */
package finddevice;

import android.content.DialogInterface;

public final class FindDeviceCancelListener implements DialogInterface.OnCancelListener {
    public final FindDeviceFragment fragment;

    public FindDeviceCancelListener(FindDeviceFragment findDeviceFragment) {
        this.fragment = findDeviceFragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(final DialogInterface dialogInterface) {
        this.fragment.toneStateMachine.forceToPlay(false);
    }
}
