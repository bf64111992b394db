package ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import com.coloros.oppopods.R;

import java.util.function.Consumer;

import app.livedata.EventBus;
import app.livedata.MelodyThreads;
import observer.NetworkStateMonitor;
import app.state.IntegerState;
import util.Logger2;
import util.ReceiverRegistrar;

/**
 * Fragment base that tracks network state and receives integer state events while started. If
 * enabled, it also leaves when Bluetooth turns off.
 */
public abstract class BaseBluetoothFragment extends Fragment {
    /**
     * Off by default here; subclasses must set it before onCreate runs to get the Bluetooth receiver.
     */
    public boolean receiverEnabled = false;
    // The state is only logged; unboxing throws NullPointerException if it holds null.
    public final Consumer<IntegerState> eventListener = state -> Logger2.debug(getClass().getSimpleName(), "onNetworkChanged " + (int) state.value);
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() { // from class: ui.base.BaseBluetoothFragment.1
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // State 10 is BluetoothAdapter.STATE_OFF. The null check skips the back press when
            // getActivity() returns null.
            if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED") && intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0) == 10 && BaseBluetoothFragment.this.getActivity() != null) {
                BaseBluetoothFragment.this.getActivity().onBackPressed();
            }
        }
    };

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach.
        NetworkStateMonitor.register(context);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        if (this.receiverEnabled) {
            ReceiverRegistrar.register(getActivity(), this.bluetoothReceiver, intentFilter);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Z height is changed only when the view exists. No animation object is returned from here.
        float translationZ = 1.0f;
        if (getView() != null) {
            // Only the slide enter/exit animations keep the view raised
            if (nextAnim != R.anim.coui_open_slide_enter && nextAnim != R.anim.coui_close_slide_exit) {
                translationZ = 0.0f;
            }
            getView().setTranslationZ(translationZ);
        }
        return null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only what onCreate registered, provided receiverEnabled did not change in
        // between.
        if (this.receiverEnabled) {
            ReceiverRegistrar.unregister(getActivity(), this.bluetoothReceiver);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        NetworkStateMonitor.unregister(getContext());
        super.onDetach();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        // The event listener lives from onStart to onStop and is delivered on the main executor.
        EventBus.register(IntegerState.class, this.eventListener, MelodyThreads.SerialExecutors.mainExecutor);
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        EventBus.unregister(this.eventListener);
        super.onStop();
    }

    public String toString() {
        // toString output is passed through Logger2.decorate.
        return Logger2.decorate(super.toString());
    }
}
