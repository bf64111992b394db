/*
 * Turns one request, identified by messageWhat, into LiveData. When the first observer arrives,
 * onActive runs the optional activation hook and sends the request through MessengerClient with a
 * LiveDataCallback bound to this instance. The reply reaches observers through deliver. When the
 * last observer leaves, onInactive cancels the pending future and then runs the deactivation hook.
 */
package app.livedata

import android.os.Bundle
import livedata.EarphoneLiveData
import app.event.CaseDispatcher
import logging.LogBuilder
import java.lang.reflect.Type
import java.util.concurrent.CompletableFuture
import java.util.function.Function
import util.Logger2

class MessengerClientLiveData<T> : EarphoneLiveData<T> {
    @JvmField
    val extras: Bundle?
    @JvmField
    val mapper: Function<Any?, T>
    @JvmField
    val messageWhat: Int
    @JvmField
    val onActivate: Runnable?
    @JvmField
    val onDeactivate: Runnable?
    @JvmField
    var request: CompletableFuture<Bundle>? = null
    @JvmField
    var value: T? = null

    @Suppress("UNCHECKED_CAST")
    constructor(messageWhat: Int) : this(messageWhat, null, Function<Any?, T> { it as T })

    constructor(messageWhat: Int, extras: Bundle?, mapper: Function<Any?, T>) : super() {
        this.messageWhat = messageWhat
        this.extras = extras
        this.mapper = mapper
        this.onActivate = null
        this.onDeactivate = null
    }

    constructor(
        messageWhat: Int,
        extras: Bundle?,
        mapper: Function<Any?, T>,
        onActivate: Runnable?,
        onDeactivate: Runnable?
    ) : super() {
        this.messageWhat = messageWhat
        this.extras = extras
        this.mapper = mapper
        this.onActivate = onActivate
        this.onDeactivate = onDeactivate
    }

    @Suppress("UNCHECKED_CAST")
    constructor(messageWhat: Int, extras: Bundle?, type: Type) :
        this(messageWhat, extras, CaseDispatcher(type, 1) as Function<Any?, T>)

    override fun getValue(): T? {
        return value
    }

    /**
     * Hands a mapped reply to the observers; called on the main thread by LiveDataCallback.
     */
    fun deliver(newValue: T?) {
        setValue(newValue)
    }

    override fun onActive() {
        if (Logger2.DEBUG) {
            LogBuilder.appendAndLog(LogBuilder.of("onActive "), messageWhat, "MelodyMessengerClientLiveData")
        }
        onActivate?.run()
        // A null extras is sent as an empty Bundle. The future is kept so onInactive can cancel
        // it.
        request = MessengerClient.sendRequestWithCallback(messageWhat, extras ?: Bundle(), LiveDataCallback(this))
    }

    override fun onInactive() {
        // Stays null if the request was never sent. Cancelling asks the future to interrupt any
        // running work.
        request?.cancel(true)
        onDeactivate?.run()
        if (Logger2.DEBUG) {
            LogBuilder.appendAndLog(LogBuilder.of("onInactive "), messageWhat, "MelodyMessengerClientLiveData")
        }
    }
}
