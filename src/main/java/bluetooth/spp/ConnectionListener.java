/*
 * Callback an SPP connection calls when it has gone down, passing itself and a numeric reason
 * code.
 */
package bluetooth.spp;

import app.spp.BluetoothBaseConnection;

/**
 * Told by an SPP socket connection when it has gone down, with the reason (1002 closed on
 * request, 3001 write failed, 3002 read ended, 3008 connect failed, 3012 connect timed out).
 */
public interface ConnectionListener {
    void onConnectionLost(BluetoothBaseConnection connection, int reason);
}
