/*
 * Serves the reply side of a Message-based request channel, and all replies go through one serial
 * executor. reply copies the incoming Message, attaches a Bundle and queues a ServerTask. complete
 * hands a future's outcome to success and failure handlers, and errorCode and errorMessage send
 * error Bundles. startListen turns every change of a LiveData into a reply and files the observer
 * under "arg1_arg2", so stopListenByPid can detach all of one sender's observers.
 * checkKillMainProcess schedules a delayed task, and killMainProcess exits the process or
 * schedules the check again.
 */
package app.livedata

import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.os.SystemClock
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.helper.MelodyPackageUtils
import app.helper.MelodyPreferences
import logging.LogBuilder
import privacy.PrivacyObservable
import app.process.ProcessUtils
import com.oplus.melody.component.discovery.DiscoveryResultFunction
import util.AppContext
import util.DeviceCheck
import util.JsonUtils
import util.Logger2
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.system.exitProcess

object MessengerServerHelper {
    private const val TAG = "MelodyMessengerServerHelper"

    /**
     * Holds the task posted last, so hasCallbacks can tell whether a check is already queued on
     * the handler.
     */
    @JvmField
    var killTask: Runnable? = null
    @JvmField
    val mainExecutor = SerialHandlerExecutor("MelodyMessengerServerHelper")
    /**
     * Keyed "arg1_arg2" from the listen request. startListen and stopListenByPid change it only
     * while holding its lock.
     */
    @JvmField
    val observers = ArrayMap<String, ObserverHolder>()
    /**
     * Numbers each reply and complete call. The number goes into the logs and into the queued
     * tasks.
     */
    @JvmField
    val sequence = AtomicInteger()
    @JvmField
    val lazyHandler = lazy { mainExecutor.getLooper() }

    /**
     * Every value goes under the key "value". Example: 5 is stored with putInt. A CharSequence
     * such as a StringBuilder is stored as a plain String. null and Unit both become a null
     * String. Any other object, such as a List, is stored as a JSON string.
     */
    fun valueToBundle(value: Any?): Bundle {
        val bundle = Bundle(1)
        when (value) {
            null, is Unit -> bundle.putString("value", null)
            is Boolean -> bundle.putBoolean("value", value)
            is Byte -> bundle.putByte("value", value)
            is Char -> bundle.putChar("value", value)
            is Double -> bundle.putDouble("value", value)
            is Float -> bundle.putFloat("value", value)
            is Int -> bundle.putInt("value", value)
            is Long -> bundle.putLong("value", value)
            is Short -> bundle.putShort("value", value)
            is File -> bundle.putSerializable("value", value)
            is Parcelable -> bundle.putParcelable("value", value)
            is CharSequence -> bundle.putString("value", value.toString())
            else -> bundle.putString("value", JsonUtils.toJson(value))
        }
        return bundle
    }

    fun checkKillMainProcess() {
        val context = AppContext.context
        val processNames = DeviceCheck.processNames
        // Only the app's own package runs these checks, and any other package returns at once.
        if ("com.oplus.melody" != context.packageName) {
            return
        }
        val runnable = killTask
        // If the last task is still queued, nothing new is posted, so at most one check waits at a
        // time.
        if (runnable != null && mainExecutor.getHandler().hasCallbacks(runnable)) {
            if (Logger2.DEBUG) {
                Logger2.debug(TAG, "checkKillMainProcess ignore hasCallbacks")
            }
        } else {
            if (PrivacyObservable.privacyListener == null) {
                Logger2.warn("MelodyCommonManager", "shouldCheckKillMainProcess callback is null", null)
            }
            // With no privacy callback this is false, and the Bluetooth checks below decide.
            // Permission-check mode is the Android 13+ non-ColorOS flow, where the strengthen switch
            // keeps the service alive.
            val shouldCheckKillMainProcess = PrivacyObservable.privacyListener != null &&
                if (MelodyPackageUtils.isAndroid13PlusNonColorOs()) {
                    !BluetoothHelper.instance.hasBluetoothPermissions() && !MelodyPreferences.getStrengthenSwitchValue()
                } else {
                    !PrivacyObservable.INSTANCE.isAgreed()
                }
            if (shouldCheckKillMainProcess) {
                Logger2.log(5, TAG, "checkKillMainProcess because shouldCheckKillMainProcess")
                // With the condition true, this task is posted after 4 seconds.
                val task = StartupTask.REFRESH_CACHE
                killTask = task
                mainExecutor.getHandler().postDelayed(task, TimeUnit.SECONDS.toMillis(4L))
            } else {
                val instance = BluetoothHelper.instance
                // With permissions granted and Bluetooth on, nothing is scheduled. Without
                // permissions, or with Bluetooth off, killMainProcess runs after one minute.
                if (instance.hasBluetoothPermissions()) {
                    if (instance.isEnabled()) {
                        if (Logger2.DEBUG) {
                            Logger2.debug(TAG, "checkKillMainProcess ignore bt enabled")
                        }
                        return
                    }
                    Logger2.log(5, TAG, "checkKillMainProcess because bt disabled")
                } else {
                    Logger2.log(5, TAG, "checkKillMainProcess because no permissions")
                }
                val task = MelodyActionRunnable.killMainProcess
                killTask = task
                mainExecutor.getHandler().postDelayed(task, TimeUnit.MINUTES.toMillis(1L))
            }
        }
    }

    /**
     * Returns true at once, before the future finishes. Success goes to CompleteConsumer, and
     * failure goes to DiscoveryResultFunction, each with the same sequence number and message.
     */
    fun complete(message: Message, future: CompletableFuture<*>): Boolean {
        val incrementAndGet = sequence.incrementAndGet()
        if (Logger2.DEBUG) {
            LogBuilder.appendAndLog(
                StringBuilder("complete ").append(incrementAndGet).append(" START ").append(message.what)
                    .append(" id=").append(message.arg1).append('_'),
                message.arg2,
                TAG
            )
        }
        @Suppress("UNCHECKED_CAST")
        future.thenAccept(CompleteConsumer(incrementAndGet, message))
            .exceptionally(DiscoveryResultFunction(incrementAndGet, message, 3) as java.util.function.Function<Throwable, Void?>)
        return true
    }

    fun errorCode(message: Message, code: Int): Boolean {
        // Example: 404 gives "404: Not Found", and 500 gives "500 Unknown error".
        val error = when (code) {
            400 -> "400: Bad Request"
            404 -> "404: Not Found"
            else -> "$code Unknown error"
        }
        errorMessage(message, error, code)
        return true
    }

    fun errorMessage(message: Message, error: String, code: Int): Boolean {
        if (Logger2.DEBUG) {
            Logger2.error(TAG, "errorMessage code=$code, msg=$error", null)
        }
        // The text and the code are sent as an ordinary reply to the request.
        val bundle = Bundle(2)
        bundle.putString("3d4f1d70", error)
        bundle.putInt("errorCode", code)
        reply(message, bundle)
        return true
    }

    fun killMainProcess() {
        val fgIsAlive: Boolean
        if (!observers.isEmpty()) {
            val packageName = AppContext.context.packageName
            val processes = ProcessUtils.getRunningProcesses(AppContext.context)
            val found = processes.filter { it?.processName?.startsWith(packageName) == true }
            if (Logger2.DEBUG) {
                Logger2.debug(TAG, "fgIsAlive found $found")
            }
            // Exactly one matching process means only this one is running. Example: this process
            // plus another whose name starts with the package gives 2, so fgIsAlive is true.
            fgIsAlive = found.size != 1
        } else {
            if (Logger2.DEBUG) {
                Logger2.debug(TAG, "fgIsAlive mObservers.isEmpty")
            }
            fgIsAlive = false
        }
        // The process exits only when nothing is alive and the strengthen (keep-alive) switch is
        // off. Otherwise the check is scheduled again.
        if (!fgIsAlive && !MelodyPreferences.getStrengthenSwitchValue()) {
            Logger2.log(5, TAG, "killMainProcess...")
            exitProcess(0)
        }
        checkKillMainProcess()
    }

    fun reply(old: Message, bundle: Bundle?): Boolean {
        val incrementAndGet = sequence.incrementAndGet()
        if (Logger2.DEBUG) {
            Logger2.info(
                TAG,
                StringBuilder("reply ").append(incrementAndGet).append(" START ").append(old.what).append(" id=")
                    .append(old.arg1).append('_').append(old.arg2).toString()
            )
        }
        // The time is taken when the reply is requested, not when the executor runs the task.
        val uptimeMillis = SystemClock.uptimeMillis()
        // Message.obtain copies what, arg1, arg2 and replyTo from the request, and setData then
        // replaces the payload.
        val message = Message.obtain(old)
        message.setData(bundle)
        mainExecutor.execute(ServerTask(old, message, incrementAndGet, uptimeMillis, 0))
        return true
    }

    fun startListen(message: Message, data: LiveData<*>): Boolean {
        val key = "${message.arg1}_${message.arg2}"
        // The identity hash only tags the log lines of this listener.
        val identity = Integer.toHexString(System.identityHashCode(data))
        val onChanged = { value: Any? ->
            if (Logger2.DEBUG) {
                Logger2.debug(
                    TAG,
                    LogBuilder.of("onChanged ").append(identity).append(" valueCode=")
                        .append(Integer.toHexString(System.identityHashCode(value))).toString()
                )
            }
            valueToBundle(value)
        }
        @Suppress("UNCHECKED_CAST")
        val mapped: LiveData<Bundle> = (data as LiveData<Any?>).mapOnExecutor(mainExecutor, androidx.arch.core.util.Function<Any?, Bundle> { onChanged(it) })
        // Each mapped change is sent back as a reply to the listen request.
        val observer = Observer<Bundle> { reply(message, it) }
        val holder = ObserverHolder(mapped, observer)
        if (Logger2.DEBUG) {
            Logger2.info(
                TAG,
                LogBuilder.of("startListen ").append(message.what).append(" key=").append(key).append(" at ")
                    .append(identity).toString()
            )
        }
        // The holder is stored before observing starts, so a concurrent stopListenByPid can
        // already find it.
        synchronized(observers) {
            observers.put(key, holder)
        }
        // The observer is not tied to any lifecycle, so it stays attached until stopListenByPid
        // removes it.
        mapped.observeForeverSafely(observer)
        return true
    }

    fun stopListenByPid(pid: Int) {
        if (Logger2.DEBUG) {
            LogBuilder.log("stopListenByPid pid=", pid, TAG)
        }
        // The underscore keeps matches exact. Example: pid 123 matches "123_7" but not "1234_7".
        val prefix = "${pid}_"
        val removed = synchronized(observers) {
            // Matching keys are copied into a list first, because removing entries while iterating
            // the live key set would break that iteration.
            val keys = observers.keys.filter { it.startsWith(prefix) }
            val list = ArrayList<ObserverHolder>()
            for (key in keys) {
                if (Logger2.DEBUG) {
                    Logger2.info(TAG, "stopListenByPid FOUND key=$key")
                }
                val holder = observers.remove(key)
                if (holder != null) {
                    list.add(holder)
                }
            }
            list
        }
        if (removed.isEmpty()) {
            return
        }
        // Observers are detached outside the lock, once the map no longer holds them.
        for (holder in removed) {
            holder.data.removeObserverSafely(holder.observer)
        }
    }

    /**
     * Keeps each mapped LiveData with its observer, so both are at hand to detach.
     */
    data class ObserverHolder(
        @JvmField val data: LiveData<Bundle>,
        @JvmField val observer: Observer<Bundle>
    )
}
