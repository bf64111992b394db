/*
 * Receives connection, disconnection and state-change events, keyed by device address.
 */
package ota.device;

import java.io.Serializable;

public interface OtaEventListener extends Serializable {
    void onConnected(String str, int i);

    void onDisconnected(String str);

    void onStateChanged(String str, int i);
}
