// Stands in for the health app's RPC SDK call interface (com.heytap.health.rpc.RpcApi), which no registry serves.
package com.heytap.health.rpc;

import android.os.RemoteException;

/** Delivers one message to the other side of the RPC channel. */
public interface RpcApi {
    void call(RpcMsg msg) throws RemoteException;
}
