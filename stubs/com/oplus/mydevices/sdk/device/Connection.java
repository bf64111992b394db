// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.device;

/** A connection state with the times it was last connected and disconnected. */
public class Connection {
    private ConnectState connectState;
    private long connectTime;
    private long disconnectTime;

    public Connection(ConnectState connectState, long connectTime, long disconnectTime) {
        this.connectState = connectState;
        this.connectTime = connectTime;
        this.disconnectTime = disconnectTime;
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    @Override
    public String toString() {
        return "Connection(" + connectState + ")";
    }
}
