/*
 * Declares a Binder interface with one call that sends an int code and an optional Bundle to
 * another process and returns an optional Bundle. Callers obtain an implementation through
 * Stub.asInterface. It gives back the local object when the binder lives in this process, and
 * otherwise wraps the binder in Proxy2, which marshals the call as transaction 2.
 */
package app.deviceinfo.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MyDevicesInterface extends IInterface {
    Bundle request(int i, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements MyDevicesInterface {

        public static class Proxy2 implements MyDevicesInterface {

            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle request(int i, Bundle bundle) throws RemoteException {
                Bundle bundle2;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.heytap.deviceinfo.MyDevicesInterface");
                    parcel.writeInt(i);
                    // A null bundle is sent as flag 0 with no payload, so the receiving side must
                    // read the flag before deciding whether to unpack a bundle.
                    if (bundle != null) {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.remote.transact(2, parcel, reply, 0)) {
                        int i2 = Stub.returnCode;
                    }
                    // An exception written into the reply is rethrown here before the result flag
                    // is read. A reply flag of 0 yields a null return.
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

        public static MyDevicesInterface asInterface(IBinder iBinder) {
            // A null binder gives a null interface rather than a proxy around nothing.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.heytap.deviceinfo.MyDevicesInterface");
            // A same-process object registered under the descriptor is returned directly, skipping
            // parceling. A foreign or unregistered binder gets a new Proxy2 on each call.
            if (queryLocalInterface != null && queryLocalInterface instanceof MyDevicesInterface) {
                return (MyDevicesInterface) queryLocalInterface;
            }
            return new Proxy2(iBinder);
        }
    }
}
