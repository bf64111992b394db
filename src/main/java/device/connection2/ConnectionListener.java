/*
 * Callbacks for observers of a DeviceConnection: connection, received bytes, disconnection with a
 * reason code, release, and status changes.
 */
package device.connection2;

public interface ConnectionListener {
    void onConnected(DeviceConnection deviceConnection);

    void onDataReceived(DeviceConnection deviceConnection, byte[] data);

    void onDisconnected(DeviceConnection deviceConnection, int reason);

    void onReleased(DeviceConnection deviceConnection);

    void onStatusChanged(DeviceConnection deviceConnection, int status, int value);
}
