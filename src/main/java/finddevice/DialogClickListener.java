/*
 * Handles dialog button clicks according to the action given at construction. Action 0 calls
 * forceToPlay(false) on the fragment's tone state machine, and any other value opens the location
 * view through viewLocation.
 */
package finddevice;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final FindDeviceFragment fragment;

    public DialogClickListener(FindDeviceFragment findDeviceFragment, int action) {
        this.action = action;
        this.fragment = findDeviceFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        // The clicked button index i is ignored, so every button of the dialog triggers the same
        // action.
        switch (this.action) {
            case 0:
                this.fragment.toneStateMachine.forceToPlay(false);
                return;
            default:
                FindDeviceFragment findDeviceFragment = this.fragment;
                ArrayList<String> arrayList = FindDeviceFragment.requiredPermissions;
                findDeviceFragment.viewLocation();
                return;
        }
    }
}
