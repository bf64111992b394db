/*
 * Is the single entry point for earphone Bluetooth state across processes. Callers use getInstance
 * and the abstract queries, and the concrete class picked on first use decides whether answers are
 * computed locally or fetched from the main process. setAutoConnect is built on
 * setBluetoothEnabled, so each subclass implements the enabled refresh once for both.
 */
package app.bluetooth.service;

import android.bluetooth.BluetoothDevice;
import android.os.Parcelable;

import androidx.lifecycle.LiveData;

import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;

import app.process.ProcessUtils;
import app.repository.base.BaseRepository;

import util.AppContext;

/**
 * Bluetooth state of the earphones (repository block 8000). The main process, where the SDK runs,
 * answers from the profile manager and the SDK's DeviceInfo cache (LocalBluetoothService); other
 * processes ask it over the messenger (RemoteBluetoothService). Message codes: 8001 received data,
 * 8002 refresh the enabled state, 8003 enabled state, 8004 connection state, 8005 SPP link up,
 * 8006 every active profile connected, 8007 profile active, 8008 switch Bluetooth, 8009 bonded.
 */
public abstract class BluetoothServiceBase extends BaseRepository {

    /**
     * volatile is what makes the double-checked lazy creation sound: without it another thread
     * could see the reference before the instance is fully built.
     */
    private static volatile BluetoothServiceBase sInstance;

    public BluetoothServiceBase() {
        // The block code handed to BaseRepository; the message codes of the methods below all lie
        // inside this block.
        super(8000);
    }

    /**
     * Double-checked lazy singleton: the local implementation in the main process, the messenger
     * client everywhere else.
     */
    public static BluetoothServiceBase getInstance() {
        // The first check without a lock keeps later calls cheap; the second, under the class
        // lock, stops two threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (BluetoothServiceBase.class) {
                if (sInstance == null) {
                    // The process is checked only on first creation; sInstance is never reset in
                    // this class, so the chosen implementation stays for the life of the process.
                    if (ProcessUtils.isMainProcess(AppContext.context)) {
                        sInstance = new LocalBluetoothService();
                    } else {
                        sInstance = new RemoteBluetoothService();
                    }
                }
            }
        }
        return sInstance;
    }

    /** Every event the SDK reports about the earphones (8001). */
    public abstract LiveData<BluetoothReceiveDTO<? extends Parcelable>> getReceiveData();

    /** Whether the app may use Bluetooth (permission granted), 8003. */
    public abstract LiveData<Boolean> getEnabledState();

    /** Connection state (BluetoothProfile.STATE_*) of the device on one profile, 8004. */
    public abstract int getConnectionState(BluetoothDevice device, int profile);

    /** True when the SDK's link to the earphone is up, 8005. */
    public abstract boolean isDeviceSupported(BluetoothDevice device);

    /** True when every active audio profile of the device is connected, 8006. */
    public abstract boolean isDeviceConnected(BluetoothDevice device);

    /** True when the profile is in use for the device, 8007. */
    public abstract boolean isProfileActive(int profile, BluetoothDevice device);

    /** True when the device is paired with the phone, 8009. */
    public abstract boolean isDeviceBonded(BluetoothDevice device);

    /** Re-reads whether Bluetooth may be used and publishes it on getEnabledState, 8002. */
    public abstract void setBluetoothEnabled(boolean enabled);

    /**
     * Lets the SDK connect to the earphones on its own again (after the user accepted the
     * statement and granted the Bluetooth permission): refreshes the enabled state, which the SDK
     * side follows.
     */
    public void setAutoConnect(boolean autoConnect) {
        setBluetoothEnabled(autoConnect);
    }
}
