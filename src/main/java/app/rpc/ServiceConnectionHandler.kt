/*
 * Both callbacks run under owner.lock, update owner.service and count down connectLatch, which
 * releases a ServiceBindTask waiting for the bind.
 */
package app.rpc

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.util.Log

/**
 * The ServiceConnection of a ServiceConnector: keeps the bound service, watches its death and
 * wakes whoever waits for the binding.
 */
class ServiceConnectionHandler(val owner: ServiceConnector<IInterface>) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, iBinder: IBinder?) {
        Log.i("RpcLog", "onServiceConnected: $name")
        synchronized(owner.lock) {
            if (iBinder != null) {
                // The service is set before countDown, so the released waiter already sees it.
                owner.service = owner.binderFactory.asInterface(iBinder)
                try {
                    iBinder.linkToDeath(owner.deathRecipient, 0)
                } catch (e: Exception) {
                    Log.w("RpcLog", "linkToDeath: $e")
                }
            }
            // A null binder still counts down, so the waiter does not sit out its full timeout.
            owner.connectLatch?.countDown()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Log.i("RpcLog", "onServiceDisconnected: $name")
        synchronized(owner.lock) {
            owner.service = null
            owner.connectLatch?.countDown()
            for (listener in owner.listeners) {
                listener.onDisconnected()
            }
        }
    }
}
