// Stand-in for the health app's RPC binder interface com.heytap.health.rpc.MsgInterface (another app's AIDL, no registry serves it).
package com.heytap.health.rpc;

import android.os.IBinder;
import android.os.IInterface;

/** The remote message interface; this stand-in only carries the binder of the other side. */
public interface MsgInterface extends IInterface {

    abstract class Stub extends android.os.Binder implements MsgInterface {
        public static final String DESCRIPTOR = "com.heytap.health.rpc.MsgInterface";

        /** Client side of the interface over a remote binder. */
        public static class Proxy implements MsgInterface {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
