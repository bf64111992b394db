/*
 * Defines a one-method Binder callback that carries an int request code and a Bundle across
 * processes and returns a Bundle. The calling side, Proxy2, packs the token, code, presence flag
 * and bundle into transaction 1. The receiving side, Stub.onTransact, checks the token, unpacks
 * the same fields in the same order, calls the subclass's handleRequest and writes the result
 * back. Both sides must agree on the field order and on the flag written before each bundle.
 */
package app.deviceinfo.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceAppCallback extends IInterface {
    Bundle handleRequest(int i, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements DeviceAppCallback {

        public static class Proxy2 implements DeviceAppCallback {

            /**
             * handleRequest sends each call through this binder's transact.
             */
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle handleRequest(int i, Bundle bundle) throws RemoteException {
                Bundle bundle2;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.heytap.deviceinfo.DeviceAppCallbackInterface");
                    parcel.writeInt(i);
                    // The presence flag precedes the bundle so the stub knows a bundle follows.
                    // This side always writes 1, while the stub also accepts 0 and then passes
                    // null.
                    parcel.writeInt(1);
                    bundle.writeToParcel(parcel, 0);
                    if (!this.remote.transact(1, parcel, reply, 0)) {
                        int i2 = Stub.returnCode;
                    }
                    // Rethrows any exception the stub recorded in the reply header before the
                    // result is read, so a remote failure surfaces here rather than as a bad
                    // bundle.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        bundle2 = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        bundle2 = null;
                    }
                    return bundle2;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }

        public static final int returnCode = 0;

        public Stub() {
            // Registering this object under the descriptor lets a caller in the same process get
            // it back from queryLocalInterface instead of a proxy.
            attachInterface(this, "com.heytap.deviceinfo.DeviceAppCallbackInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            Bundle bundle;
            // Interface queries are answered with the descriptor string. Code 1 is the only
            // request handled here, and any other code goes to Binder's default handling.
            if (i != IBinder.INTERFACE_TRANSACTION) {
                if (i != 1) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel.enforceInterface("com.heytap.deviceinfo.DeviceAppCallbackInterface");
                int readInt = parcel.readInt();
                if (parcel.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(parcel);
                } else {
                    bundle = null;
                }
                Bundle handleRequest = handleRequest(readInt, bundle);
                // The no-exception header is written before the result, matching the readException
                // the proxy calls before reading its flag.
                parcel2.writeNoException();
                if (handleRequest != null) {
                    parcel2.writeInt(1);
                    // Flag 1 is the return-value write flag, since this bundle is a method result.
                    handleRequest.writeToParcel(parcel2, 1);
                } else {
                    parcel2.writeInt(0);
                }
                return true;
            }
            parcel2.writeString("com.heytap.deviceinfo.DeviceAppCallbackInterface");
            return true;
        }
    }
}
