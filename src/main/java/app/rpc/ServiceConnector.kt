/*
 * Binds to a service through the application context and holds the typed interface built by
 * binderFactory. serviceConnection and deathRecipient are handler objects given this connector,
 * and they update service, connectLatch and listeners; ServiceDeathHandler does so while holding
 * lock. All instances share one main-thread handler, on which releaseTask is posted.
 */
package app.rpc

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.util.Log
import app.task.SwitchRunnable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ServiceConnector<T : IInterface>(
    context: Context,
    bindIntent: Intent,
    binder: BinderFactory<T>,
    maxRetry: Int = 4,
    timeoutMillis: Int = 500,
) {
    val listeners: MutableSet<StateListener> = HashSet()
    val bindIntent: Intent
    @JvmField val appContext: Context
    @JvmField val executor: ExecutorService

    @JvmField
    var service: T? = null
    /**
     * BIND_AUTO_CREATE starts the service if it is not already running when binding.
     */
    @JvmField var bindFlags = Context.BIND_AUTO_CREATE
    @JvmField val serviceConnection: ServiceConnection =
        ServiceConnectionHandler(this as ServiceConnector<IInterface>)
    val binderFactory: BinderFactory<T>
    val deathRecipient: IBinder.DeathRecipient =
        ServiceDeathHandler(this as ServiceConnector<IInterface>)
    @JvmField val maxRetry: Int
    @JvmField val timeoutMillis: Int
    @JvmField var releaseTime = 0
    @JvmField val releaseTask: Runnable = SwitchRunnable(this, 10)
    @JvmField val lock = Any()
    var connectLatch: CountDownLatch? = null

    init {
        executor = Executors.newSingleThreadExecutor()
        // The application context keeps the binding independent of any activity lifecycle.
        this.appContext = context.applicationContext
        this.bindIntent = bindIntent
        this.binderFactory = binder
        this.maxRetry = maxRetry
        this.timeoutMillis = timeoutMillis
    }

    fun bind(): Boolean {
        val result = try {
            appContext.bindService(bindIntent, serviceConnection, bindFlags)
        } catch (e: Exception) {
            Log.w("RpcLog", "bind: $e")
            false
        }
        return result
    }

    interface BinderFactory<T> {
        fun asInterface(iBinder: IBinder): T
    }

    interface StateListener {
        fun onDisconnected()
    }

    companion object {
        @JvmField
        val mainHandler: Handler = Handler(Looper.getMainLooper())
    }
}
