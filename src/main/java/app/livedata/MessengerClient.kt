/*
 * Client side of a Messenger request/reply channel to a bound service, plus ContentResolver
 * queries against a provider. sendRequestWithCallback tags each Message with the pid and a fresh
 * request id, then stores it under lock in messageQueue and pendingRequests. flushMessages drains
 * the queue onto the serial executor once serviceConnection has supplied the service Messenger;
 * requests made earlier wait there. Replies reach a Handler on the same executor thread, and
 * handleCallback completes the matching future. Cancelling a ListenFuture sends request 1001, and
 * the pending entry is removed when that request finishes.
 */
package app.livedata

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.os.RemoteException
import android.os.SystemClock
import android.util.SparseArray
import privacy.PrivacyObservable
import util.AppContext
import util.Logger2
import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Function

object MessengerClient {
    @JvmField
    val executor = SerialHandlerExecutor("MelodyMessengerClientHelper")
    @JvmField
    val messageCounter: AtomicInteger = AtomicInteger(0)
    @JvmField
    val processId = Process.myPid()
    /**
     * Supplies arg2 for each message, starting at 1; these ids are the keys of pendingRequests.
     */
    private val requestIds = AtomicInteger(0)
    @JvmField
    val lock = Any()
    @JvmField
    val pendingRequests: SparseArray<FutureCallback> = SparseArray()
    private val messageQueue: Queue<Message> = LinkedList()
    /**
     * Null until the service connects and again after it disconnects; flushMessages sends nothing
     * while it is null.
     */
    private var serviceMessenger: Messenger? = null
    /**
     * Run on the executor 30 s after the last activity unbinds (see MelodyBaseActivity).
     */
    @JvmField
    var idleRunnable: Runnable? = null
    /**
     * The reply Handler uses the executor's looper, so replies are handled on the same thread that
     * sends requests.
     */
    @JvmField
    val clientMessenger: Lazy<Messenger> = lazy(ClientMessengerProvider)
    val aliveUri: Lazy<Uri> = lazy(AliveUriProvider)
    @JvmField
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            if (Logger2.isDebug) {
                Logger2.debug("MelodyMessengerClientHelper", "onServiceConnected $componentName")
            }
            serviceMessenger = Messenger(iBinder)
            // Sends every request queued while the service was unbound.
            flushMessages()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            if (Logger2.isDebug) {
                Logger2.debug("MelodyMessengerClientHelper", "onServiceDisconnected $componentName")
            }
            // Later requests queue until the next connection; futures already pending are not
            // completed here.
            serviceMessenger = null
        }
    }

    /**
     * Only entries with a callback get a remote stop; other entries, and ids no longer pending,
     * return early. The id travels as "value" in request 1001, and the entry is removed when that
     * request completes, whether it succeeds or fails.
     */
    private fun stopListen(requestId: Int) {
        synchronized(lock) {
            if (pendingRequests[requestId]?.callback == null) {
                return
            }
        }
        if (Logger2.isDebug) {
            Logger2.debug("MelodyMessengerClientHelper", "stopListen $requestId")
        }
        val bundle = Bundle()
        bundle.putInt("value", requestId)
        val listener = RemoveRequestCallback(requestId)
        sendRequest(1001, bundle).whenComplete { result, throwable ->
            listener.invoke(result, throwable)
        }
    }

    /**
     * Returns true when the future is already done. Returns false, leaving the future open, when
     * the callback returns false for this message. Otherwise it completes the future with the
     * reply bundle. If the bundle holds an error string, it completes exceptionally with that
     * string and errorCode (default 0). The result is false if another thread completed the future
     * first.
     */
    fun handleCallback(futureCallback: FutureCallback, message: Message): Boolean {
        if (futureCallback.future.isDone) {
            Logger2.log(
                5,
                "MelodyMessengerClientHelper",
                "handleCallback already done ${message.what} id=${message.arg1}_${message.arg2}"
            )
            return true
        }
        if (futureCallback.callback?.handleMessage(message) == false) {
            if (Logger2.isDebug) {
                Logger2.debug(
                    "MelodyMessengerClientHelper",
                    "handleCallback callback ${message.what} id=${message.arg1}_${message.arg2}"
                )
            }
            return false
        }
        // Lets Parcelables in the reply bundle unparcel with this app's classes.
        message.data.classLoader = MessengerClient::class.java.classLoader
        // Elapsed uptime since the FutureCallback was created; it is only logged.
        val currentTimeMillis = SystemClock.uptimeMillis() - futureCallback.timeMillis
        val string = message.data.getString("3d4f1d70")
        val result: Boolean
        if (string == null) {
            result = if (Logger2.isDebug) {
                Logger2.debug(
                    "MelodyMessengerClientHelper",
                    "handleCallback complete ${message.what} id=${message.arg1}_${message.arg2} time=$currentTimeMillis"
                )
                futureCallback.future.complete(message.data)
            } else {
                futureCallback.future.complete(message.data)
            }
        } else {
            val errorCode = message.data.getInt("errorCode", 0)
            Logger2.log(
                5,
                "MelodyMessengerClientHelper",
                "handleCallback completeExceptionally ${message.what} id=${message.arg1}_${message.arg2} time=$currentTimeMillis code=$errorCode message='${Logger2.sanitize(string)}'"
            )
            result = futureCallback.future.completeExceptionally(MelodyException.createWithCode(string, errorCode))
        }
        return result
    }

    /**
     * stopListen runs only when super.cancel succeeds, so cancelling a finished future sends
     * nothing.
     */
    class ListenFuture(private val requestId: Int) : CompletableFuture<Bundle>() {
        override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
            if (Logger2.isDebug) {
                Logger2.debug("MelodyMessengerClientHelper", "cancelFuture $requestId")
            }
            return if (super.cancel(mayInterruptIfRunning)) {
                stopListen(requestId)
                true
            } else {
                false
            }
        }
    }

    /**
     * timeMillis defaults to uptime at construction and is used to time the reply.
     */
    data class FutureCallback(
        val code: Int,
        val future: CompletableFuture<Bundle>,
        val callback: Handler.Callback?,
        val timeMillis: Long = SystemClock.uptimeMillis()
    )

    fun sendRequestWithCallback(code: Int, bundle: Bundle, callback: Handler.Callback?): CompletableFuture<Bundle> {
        val message = Message.obtain()
        message.what = code
        message.arg1 = processId
        message.arg2 = requestIds.incrementAndGet()
        message.data = bundle
        if (Logger2.isVerbose()) {
            Logger2.verbose(
                "MelodyMessengerClientHelper",
                "listen $code id=${message.arg1}_${message.arg2}"
            )
        }
        val future: CompletableFuture<Bundle> = ListenFuture(message.arg2)
        val pendingRequest = FutureCallback(code, future, callback)
        if (Logger2.isVerbose()) {
            Logger2.verbose(
                "MelodyMessengerClientHelper",
                "offerMessage ${message.what} id=${message.arg1}_${message.arg2}"
            )
        }
        /**
         * The entry is stored before flushing, so a fast reply can always find its future.
         */
        synchronized(lock) {
            messageQueue.offer(message)
            // Keyed by arg2 only; the pid in arg1 is not part of the key.
            pendingRequests.put(message.arg2, pendingRequest)
        }
        flushMessages()
        return future
    }

    fun sendRequest(code: Int, bundle: Bundle): CompletableFuture<Bundle> {
        return sendRequestWithCallback(code, bundle, null as Handler.Callback?)
    }

    /**
     * Each message is paired with its entry under lock, and the send runs on the serial executor,
     * so messages go out in queue order.
     */
    private fun flushMessages() {
        val messenger = serviceMessenger ?: return
        while (true) {
            val pair = synchronized(lock) {
                messageQueue.poll()?.let { it to pendingRequests[it.arg2] }
            } ?: break
            val (message, futureCallback) = pair
            executor.execute(Runnable {
                // replyTo points the service at clientMessenger, whose handler feeds replies back.
                message.replyTo = MessengerClient.clientMessenger.value
                try {
                    if (Logger2.isVerbose()) {
                        Logger2.verbose("MelodyMessengerClientHelper", "send ${message.what} id=${message.arg1}_${message.arg2}")
                    }
                    messenger.send(message)
                    return@Runnable
                } catch (exception: RemoteException) {
                    Logger2.log(5, "MelodyMessengerClientHelper", "send message fail: what=" + message.what + ", exception=" + exception)
                    // The future fails with the RemoteException; stopListen then acts only if the
                    // entry has a callback.
                    if (futureCallback != null) {
                        futureCallback.future.completeExceptionally(exception)
                        this.stopListen(message.arg2)
                    }
                }
            })
        }
    }

    /**
     * Collects request codes, not ids, of all pending entries, sorted ascending, with duplicates
     * kept.
     */
    fun getPendingIds(): List<Int> {
        val pendingIds = LinkedList<Int>()
        synchronized(lock) {
            for (i in 0 until pendingRequests.size()) {
                pendingIds.add(pendingRequests.valueAt(i).code)
            }
        }
        pendingIds.sort()
        return pendingIds
    }

    fun query2(context: Context, type: Int, map: Map<String, String>?): Cursor? {
        val aliveBuilder = aliveUri.value.buildUpon()
        aliveBuilder.appendEncodedPath(type.toString())
        if (map != null && map.isNotEmpty()) {
            for ((key, value) in map) {
                aliveBuilder.appendQueryParameter(key, value)
            }
        }
        return if (PrivacyObservable.INSTANCE.isAgreed()) {
            var currentTimeMillis = SystemClock.uptimeMillis()
            val cursor = context.contentResolver.query(aliveBuilder.build(), null, null, null, null)
            currentTimeMillis = SystemClock.uptimeMillis() - currentTimeMillis
            val isOnMainThread = Looper.myLooper() == Looper.getMainLooper()
            // A query slower than 8 ms on the main thread is logged with an exception to capture
            // its stack.
            if (currentTimeMillis > 8L && Logger2.isWarnEnabled() && isOnMainThread) {
                Logger2.log(
                    5,
                    "MelodyMessengerClientHelper",
                    "query $type time=$currentTimeMillis",
                    MelodyException.create("query $type time=$currentTimeMillis on the main thread")
                )
            } else if (Logger2.isDebug) {
                Logger2.debug("MelodyMessengerClientHelper", "query $type time=$currentTimeMillis")
            }
            cursor
        } else {
            Logger2.log(5, "MelodyMessengerClientHelper", "query $type failed ${Logger2.sanitize(aliveBuilder.build())}")
            null
        }
    }

    @SuppressLint("Range")
    fun <T> queryList(context: Context, type: Int, map: Map<String, String>?, function: Function<String?, T>): List<T> {
        query2(context, type, map).use {
            val results = it?.takeIf { cursor -> cursor.moveToFirst() }?.let { cursor ->
                val results = ArrayList<T>(cursor.count)
                val valueIndex = cursor.getColumnIndex("value")
                do {
                    results.add(function.apply(cursor.getString(valueIndex) ?: ""))
                } while (cursor.moveToNext())
                results
            }
            return results ?: emptyList()
        }
    }

    fun <T> queryValue(
        context: Context,
        type: Int,
        map: Map<String, String>?,
        function: Function<String?, T>
    ): T? {
        // Mapped value of the first row, or null when there are no rows.
        return queryList(context, type, map, function).firstOrNull()
    }

    object ClientMessengerProvider : () -> Messenger {
        override fun invoke(): Messenger {
            return Messenger(Handler(executor.getLooper(), MessengerClientCallback.INSTANCE))
        }
    }

    object AliveUriProvider : () -> Uri {
        override fun invoke(): Uri {
            return Uri.parse("content://${AppContext.context.packageName}.alive.RepositoryProvider")
        }
    }
}
