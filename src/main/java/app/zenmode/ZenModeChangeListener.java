/*
 * Observes values for a ZenModeFragment in one of two ways. Kind 0 closes the host activity when
 * Bluetooth goes off or is turning off. Any other kind posts the new ZenModeFileInfo to the main
 * thread as a DeferredActionRunnable with code 12.
 */
package app.zenmode;

import androidx.fragment.app.Fragment;

import com.oplus.melody.model.repository.zenmode.ZenModeFileInfo;

import app.ui.preference.DeferredActionRunnable;

import java.util.Objects;

import app.livedata.MelodyThreads;

import observer.ValueObserver;

public final class ZenModeChangeListener implements ValueObserver {
    public final int kind;
    public final ZenModeFragment target;

    public ZenModeChangeListener(ZenModeFragment fragment, int kind) {
        this.kind = kind;
        this.target = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                Fragment fragment = this.target;
                int bluetoothState = (Integer) value;
                Objects.requireNonNull(fragment);
                // States 10 and 13 are BluetoothAdapter STATE_OFF and STATE_TURNING_OFF. finish()
                // is skipped when there is no activity or it is already finishing or destroyed.
                if ((10 == bluetoothState || 13 == bluetoothState) && fragment.getActivity() != null
                        && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                    fragment.getActivity().finish();
                }
                return;
            default:
                ZenModeFragment zenModeFragment = this.target;
                ZenModeFileInfo fileInfo = (ZenModeFileInfo) value;
                Boolean bool = ZenModeFragment.readPhoneStateRationaleAfterReq;
                Objects.requireNonNull(zenModeFragment);
                // The file info update runs on the main thread, whatever thread delivered the
                // value.
                MelodyThreads.runOnMainThread(new DeferredActionRunnable(zenModeFragment, fileInfo, 12));
                return;
        }
    }
}
