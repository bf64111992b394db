package ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garberex.appcompat.preference.COUIPreferenceFragment;

import util.ReceiverRegistrar;

/**
 * Preference screen that leaves through onBackPressed when Bluetooth is turned off; the receiver
 * is on by default.
 */
public class BluetoothPreferenceFragment extends COUIPreferenceFragment {
    public boolean receiverEnabled = true;
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() { // from class: ui.base.BluetoothPreferenceFragment.1
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // State 10 is BluetoothAdapter.STATE_OFF. Nothing happens when u() returns null.
            if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED") && intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0) == 10 && BluetoothPreferenceFragment.this.u() != null) {
                BluetoothPreferenceFragment.this.u().onBackPressed();
            }
        }
    };

    @Override // androidx.fragment.app.Fragment
    public void a0(Bundle bundle) {
        super.a0(bundle);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // receiverEnabled must not change between a0 and e0, or registration and unregistration
        // fall out of step.
        if (this.receiverEnabled) {
            ReceiverRegistrar.register(u(), this.bluetoothReceiver, intentFilter);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void e0() {
        this.L = true;
        if (this.receiverEnabled) {
            ReceiverRegistrar.unregister(u(), this.bluetoothReceiver);
        }
    }
}
