/*
 * The two notifications a GATT link sends to its owner, each carrying an integer reason or error
 * code.
 */
package app.bluetooth.gatt;

/**
 * What a GATT link tells the device it belongs to (GattDevice.DeviceCallback): the link went
 * down with a reason, or its service discovery failed with a code.
 */
public interface ConnectionCallback {
    void onDisconnected(int reason);

    void onDiscoveryFailed(int code);
}
