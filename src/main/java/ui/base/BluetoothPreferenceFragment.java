/*
 * Closes its host activity with a back press when the Bluetooth adapter reports being turned off.
 * The receiver is registered in onCreate and unregistered in onDestroy, both through
 * ReceiverRegistrar against the current activity and both gated by receiverEnabled, so the flag
 * has to keep one value across that span.
 */
package ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garberex.appcompat.preference.COUIPreferenceFragment;

import util.ReceiverRegistrar;

public abstract class BluetoothPreferenceFragment extends COUIPreferenceFragment {
    /**
     * On by default; a subclass that does not want its screen closed on Bluetooth off must clear
     * this before onCreate runs.
     */
    public boolean receiverEnabled = true;
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() { // from class: ui.base.BluetoothPreferenceFragment.1
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // State 10 is BluetoothAdapter.STATE_OFF. Nothing happens when getActivity() returns null.
            if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED") && intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0) == 10 && BluetoothPreferenceFragment.this.getActivity() != null) {
                BluetoothPreferenceFragment.this.getActivity().onBackPressed();
            }
        }
    };

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // receiverEnabled must not change between onCreate and onDestroy, or registration and unregistration
        // fall out of step.
        if (this.receiverEnabled) {
            ReceiverRegistrar.register(getActivity(), this.bluetoothReceiver, intentFilter);
        }
    }

    /**
     * Mirrors onCreate: the receiver is unregistered only when the flag says onCreate registered
     * it.
     */
    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        if (this.receiverEnabled) {
            ReceiverRegistrar.unregister(getActivity(), this.bluetoothReceiver);
        }
    }
}
