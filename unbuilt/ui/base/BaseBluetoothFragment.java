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

import app.dispatch3.TaggedConsumer;
import app.livedata.EventBus;
import app.livedata.MelodyThreads;
import observer.NetworkStateMonitor;
import app.state.IntegerState;
import util.Logger2;
import util.ReceiverRegistrar;
import view.ViewSupport;

/**
 * Fragment base that tracks network state and receives integer state events while started. If
 * enabled, it also leaves when Bluetooth turns off.
 */
public abstract class BaseBluetoothFragment extends Fragment {
    /**
     * Off by default here; subclasses must set it before a0 runs to get the Bluetooth receiver.
     */
    public boolean receiverEnabled = false;
    public final Consumer<IntegerState> eventListener = new TaggedConsumer(this, 5);
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() { // from class: ui.base.BaseBluetoothFragment.1
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // State 10 is BluetoothAdapter.STATE_OFF. The check on u() skips the back press when
            // it returns null.
            if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED") && intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0) == 10 && BaseBluetoothFragment.this.u() != null) {
                BaseBluetoothFragment.this.u().onBackPressed();
            }
        }
    };

    @Override // androidx.fragment.app.Fragment
    public void Z(Context context) {
        super.Z(context);
        // Paired with the unregister in g0.
        NetworkStateMonitor.register(context);
    }

    @Override // androidx.fragment.app.Fragment
    public void a0(Bundle bundle) {
        super.a0(bundle);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        if (this.receiverEnabled) {
            ReceiverRegistrar.register(u(), this.bluetoothReceiver, intentFilter);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public Animation b0(int transit, boolean enter, int nextAnim) {
        // Z height is changed only when N is non-null. No animation object is returned from here.
        float translationZ = 1.0f;
        if (this.N != null) {
            // Only the slide enter/exit animations keep the view raised
            if (nextAnim != R.anim.coui_open_slide_enter && nextAnim != R.anim.coui_close_slide_exit) {
                translationZ = 0.0f;
            }
            ViewSupport.Impl.setTranslationZ(this.N, translationZ);
        }
        return null;
    }

    @Override // androidx.fragment.app.Fragment
    public void e0() {
        this.L = true;
        // Unregisters only what a0 registered, provided receiverEnabled did not change in between.
        if (this.receiverEnabled) {
            ReceiverRegistrar.unregister(u(), this.bluetoothReceiver);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void g0() {
        NetworkStateMonitor.unregister(x());
        this.L = true;
    }

    @Override // androidx.fragment.app.Fragment
    public void o0() {
        this.L = true;
        // The event listener lives from o0 to p0 and is delivered on the main executor.
        EventBus.register(IntegerState.class, this.eventListener, MelodyThreads.SerialExecutors.mainExecutor);
    }

    @Override // androidx.fragment.app.Fragment
    public void p0() {
        EventBus.unregister(this.eventListener);
        this.L = true;
    }

    public String toString() {
        // toString output is passed through Logger2.decorate.
        return Logger2.decorate(super.toString());
    }
}
