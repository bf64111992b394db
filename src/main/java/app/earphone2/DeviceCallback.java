/*
 * Declares eight callbacks that carry device objects, states and list positions to a listener,
 * covering enabled changes, refreshes, device updates, progress, additions and removals.
 */
package app.earphone2;

public interface DeviceCallback {

    void onEnabledChanged(boolean enabled);

    void onDeviceStatus(CachedBluetoothDevice cachedBluetoothDevice, int state);

    void onRefresh();

    void onDeviceUpdated(CachedBluetoothDevice cachedBluetoothDevice, int state);

    void onDeviceProgress(CachedBluetoothDevice cachedBluetoothDevice, int state, int position);

    void onDeviceRemoved(CachedBluetoothDevice cachedBluetoothDevice);

    void onDeviceAdded(CachedBluetoothDevice cachedBluetoothDevice, int position);

    void onStateChanged(int state);
}
