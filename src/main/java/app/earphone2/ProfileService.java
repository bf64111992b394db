/*
 * Declares what each Bluetooth profile wrapper offers: support and auto-connect flags, an id, and
 * per-device preference, status, connect and disconnect.
 */
package app.earphone2;

import android.bluetooth.BluetoothDevice;

public interface ProfileService {
    boolean isSupportedProfile();

    boolean isAutoConnectable();

    int getProfileId();

    boolean isPreferred(BluetoothDevice device);

    int getConnectionStatus(BluetoothDevice device);

    boolean connect(BluetoothDevice device);

    boolean disconnect(BluetoothDevice device);
}
