/*
 * Runnable that applies one of four reactions, chosen by the integer type fixed at construction,
 * to the find-device fragment reached through the listener. Type 0 sets the fragment's find-mode
 * state to 2, and type 2 only shows a failure toast. Type 1 and the default both move the view
 * model to find mode 4 or 5, depending on whether the fragment reports a valid location.
 */
package finddevice;

import android.widget.Toast;

import com.coloros.oppopods.R;

import java.util.Objects;

import util.Logger2;

public final class ConnectResultTask implements Runnable {
    public final int type;
    public final FindDeviceFragment.DressListener callback;

    public ConnectResultTask(FindDeviceFragment.DressListener dressListener, int type) {
        this.type = type;
        this.callback = dressListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        // Type 1 sets mode 4 and fragment state 3 when a location is known, otherwise mode 5 with
        // a "not near" toast; any type other than 0, 1 and 2 makes the same mode choice without
        // changing fragment state or showing a toast.
        switch (i) {
            case 0:
                this.callback.fragment.updateFindModeState(2);
                return;
            case 1:
                final FindDeviceFragment.DressListener dressListener = this.callback;
                Objects.requireNonNull(dressListener);
                Logger2.d("FindDeviceFragment", "onConnectFailed");
                FindDeviceFragment findDeviceFragment = dressListener.fragment;
                // When the view model is still null, the connect failure is dropped and neither
                // mode nor state changes.
                if (findDeviceFragment.viewModel != null) {
                    if (FindDeviceFragment.hasValidLocation(findDeviceFragment)) {
                        findDeviceFragment.viewModel.updateFindMode(4);
                        findDeviceFragment.updateFindModeState(3);
                        return;
                    } else {
                        findDeviceFragment.viewModel.updateFindMode(5);
                        // A null context means the fragment is not attached to a host, so no toast
                        // can be shown.
                        if (findDeviceFragment.getContext() != null) {
                            Toast.makeText(findDeviceFragment.getContext(), R.string.melody_ui_find_device_play_prompt_fail_not_neer, 1).show();
                            return;
                        }
                        return;
                    }
                }
                return;
            case 2:
                if (this.callback.fragment.getContext() != null) {
                    Toast.makeText(this.callback.fragment.getContext(), R.string.melody_ui_find_device_enter_find_mode_fail, 1).show();
                }
                return;
            default:
                FindDeviceFragment findDeviceFragment2 = this.callback.fragment;
                if (findDeviceFragment2.viewModel != null) {
                    if (FindDeviceFragment.hasValidLocation(findDeviceFragment2)) {
                        findDeviceFragment2.viewModel.updateFindMode(4);
                        return;
                    } else {
                        findDeviceFragment2.viewModel.updateFindMode(5);
                        return;
                    }
                }
                return;
        }
    }
}
