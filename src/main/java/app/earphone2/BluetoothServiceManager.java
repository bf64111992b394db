/*
 * Wires the Bluetooth helpers around one adapter wrapper: the device cache first, then the profile
 * connector, then the profile manager, each given the objects made before it.
 */
package app.earphone2;

import android.content.Context;

public class BluetoothServiceManager {

    public static BluetoothServiceManager instance;

    public final ProfileManager profileManager;
    public final CachedDeviceRepository deviceCache;
    public final LocalBluetoothAdapter adapter;
    public final ProfileConnector profileConnector;

    public interface Listener { void onBluetoothManagerInitialized(Context context, BluetoothServiceManager manager); }

    public BluetoothServiceManager(LocalBluetoothAdapter adapter, Context context) {
        this.adapter = adapter;
        deviceCache = new CachedDeviceRepository(context, this);
        profileConnector = new ProfileConnector(adapter, deviceCache, context);
        profileManager = new ProfileManager(context, adapter, deviceCache, profileConnector);
        // Called last, once the connector and the manager are both constructed.
        profileConnector.update();
    }

}
