// Stands in for the health app's RPC SDK binder interface (com.heytap.health.rpc.IRpcService), which no registry serves.
package com.heytap.health.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder both apps expose: one one-way transaction carrying an RpcMsg.
 */
public interface IRpcService extends IInterface, RpcApi {
    String DESCRIPTOR = "com.heytap.health.rpc.IRpcService";

    abstract class Stub extends Binder implements IRpcService {
        static final int TRANSACTION_CALL = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRpcService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRpcService) {
                return (IRpcService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_CALL) {
                data.enforceInterface(DESCRIPTOR);
                RpcMsg msg = data.readInt() != 0 ? RpcMsg.CREATOR.createFromParcel(data) : null;
                call(msg);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IRpcService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void call(RpcMsg msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (msg != null) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_CALL, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
