/*
 * Tracks screen and unlock events for the whole process. A receiver created with the singleton
 * posts each matching broadcast into stateLiveData, and lockedLiveData is mapped from it on the
 * main thread. Both stay empty until the first of these broadcasts arrives, because no initial
 * state is read.
 */
package app.devicestate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.callbacks.MultiCallback;
import app.livedata.LiveDataExtensionsKt;
import util.AppContext;
import util.Logger2;

/**
 * Follows the screen and keyguard broadcasts: SCREEN_OFF, SCREEN_ON (still locked) and
 * USER_PRESENT (unlocked). lockedLiveData is true in every state but USER_PRESENT
 * (MultiCallback case 3).
 */
public final class DeviceStateMonitor {
    private static final String TAG = "DeviceStateMonitor";

    public enum State {
        SCREEN_OFF,
        SCREEN_ON,
        USER_PRESENT
    }

    /**
     * Holds no value until the first matching broadcast.
     */
    public final MutableLiveData<State> stateLiveData = new MutableLiveData<>();
    public final LiveData<Boolean> lockedLiveData;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // postValue delivers the state asynchronously to observers on the main thread. Actions
            // other than the three are only logged.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                stateLiveData.postValue(State.SCREEN_OFF);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                stateLiveData.postValue(State.SCREEN_ON);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                stateLiveData.postValue(State.USER_PRESENT);
            }
            Logger2.debug(TAG, "onReceive " + action);
        }
    };

    private DeviceStateMonitor() {
        // The mapping is set up before registering, so it is in place before any broadcast can
        // post a state.
        lockedLiveData = LiveDataExtensionsKt.mapOnMainThread(stateLiveData, new MultiCallback(this, 3));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            // Registered on the application context and never unregistered, so the receiver lives
            // as long as the singleton.
            AppContext.context.registerReceiver(receiver, filter);
        } catch (RuntimeException e) {
            // On failure the error is logged at level 6 and both LiveData stay empty.
            Logger2.log(6, TAG, "registerReceiver", e);
        }
    }

    /**
     * The holder class is initialized on the first call, which builds the singleton and registers
     * its receiver exactly once per process.
     */
    public static DeviceStateMonitor getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        static final DeviceStateMonitor INSTANCE = new DeviceStateMonitor();
    }
}
