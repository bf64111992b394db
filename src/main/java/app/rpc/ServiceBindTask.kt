/*
 * Drives the bind-and-wait loop of a ServiceConnector on a worker thread until a service arrives
 * or the attempts run out, then logs the outcome.
 */
package app.rpc

import android.os.IInterface
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs on the connector's executor: binds and waits up to timeoutMillis for the connection, retrying
 * the bind up to maxRetry more times while no service arrived.
 */
class ServiceBindTask(private val connector: ServiceConnector<out IInterface>, private val startTime: Long) : Runnable {
    override fun run() {
        var attempt = 0
        // The loop makes at most maxRetry + 1 attempts, so maxRetry 2 allows three. A fresh latch
        // is stored before each bind so that the connection callback can release this wait.
        while (connector.service == null && attempt <= connector.maxRetry) {
            val latch = CountDownLatch(1)
            connector.connectLatch = latch
            if (connector.bind()) {
                try {
                    latch.await(connector.timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag and stops without logging.
                    Thread.currentThread().interrupt()
                    return
                }
            } else {
                // A failed bind still waits timeoutMillis before the next try.
                SystemClock.sleep(connector.timeoutMillis.toLong())
            }
            attempt++
        }
        Log.i("RpcLog", "bind finished: attempts=$attempt connected=${connector.service != null} " +
                "cost=${SystemClock.uptimeMillis() - startTime}")
    }
}
