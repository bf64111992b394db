/*
 * Subclasses supply the caller check and the message handling, and return binder from onBind. The
 * stub runs the uid check first, then the null check, and only then hands the message on.
 */
package app.rpc;

import android.app.Service;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.heytap.health.rpc.IRpcService;
import com.heytap.health.rpc.RpcMsg;

/**
 * A service the health app binds to send RPC messages to this app. Every incoming call is checked
 * against the calling uid first; calls from other apps are dropped.
 */
public abstract class RpcServiceBase extends Service {
    /** What onBind hands out. */
    protected final IBinder binder = new IRpcService.Stub() {
        @Override
        public void call(RpcMsg msg) {
            // The calling uid is only meaningful while the incoming binder call is running, so it
            // is read first, on the binder thread.
            int callingUid = Binder.getCallingUid();
            if (!isCallerAllowed(callingUid)) {
                Log.w("RpcLog", "call refused, uid=" + callingUid);
                return;
            }
            // A refused caller is logged before its message is looked at, so its payload is never
            // read.
            if (msg == null) {
                Log.w("RpcLog", "call without message, uid=" + callingUid);
                return;
            }
            handleMessage(msg);
        }
    };

    /** True when the app with this uid may call the service. */
    protected abstract boolean isCallerAllowed(int callingUid);

    /** Handles one message of an allowed caller, on the binder thread. */
    protected abstract void handleMessage(RpcMsg message);
}
