/*
 * Callback through which a connection hands received bytes to its owner.
 */
package bluetooth.spp;

import app.spp.BluetoothBaseConnection;

public interface DataListener {
    void onDataReceived(BluetoothBaseConnection record, byte[] data);
}
