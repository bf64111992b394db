/*
 * Reacts to the bound service's process dying by clearing the connector's state under its lock.
 */
package app.rpc

import android.os.IBinder
import android.os.IInterface

class ServiceDeathHandler(val owner: ServiceConnector<IInterface>) : IBinder.DeathRecipient {
    override fun binderDied() {
        synchronized(owner.lock) {
            val service = owner.service
            // With no service held, nothing is cleared or reported.
            if (service != null) {
                val binder = service.asBinder()
                binder.unlinkToDeath(this, 0)
                owner.service = null
                val latch = owner.connectLatch
                if (latch != null) {
                    // Counting down releases any thread waiting on the connect latch.
                    latch.countDown()
                }

                for (listener in owner.listeners) {
                    listener.onDisconnected()
                }
            }
        }
    }
}
