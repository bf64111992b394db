/*
 * Keeps one identifier string per Bluetooth device address and asks
 * DeviceVersionUtils.getDeviceIdentifier for a fresh value at most once per second per address.
 * resolveAlias does the lookup, expiry check and refresh in one ConcurrentHashMap.compute call, so
 * concurrent callers for the same address run one after another. AliasValue pairs the stored
 * string with the System.nanoTime reading taken when it was stored.
 */
package app.devicecard

import android.bluetooth.BluetoothDevice
import app.helper.DeviceVersionUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.function.BiFunction

internal object DeviceAliasCache {

    /**
     * One second in nanoseconds (1,000,000,000), compared with System.nanoTime differences, so
     * wall-clock changes do not affect expiry.
     */
    private val TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(1)
    private val aliasCache: ConcurrentHashMap<String, AliasValue> = ConcurrentHashMap()

    @JvmStatic
    fun resolveAlias(device: BluetoothDevice?): String? {
        // A card of an account device without a local adapter has no remote device.
        if (device == null) return null
        // If the function returns null the key stays absent, which happens only when there was no
        // entry and no identifier could be resolved.
        val alias: AliasValue? = aliasCache.compute(device.address, BiFunction { _: String, aliasIn: AliasValue? ->
            val currentTimeNanos = System.nanoTime()
            // Example: a value stored at 5.0 s is returned as is for a call at 5.8 s, while a call
            // at 6.2 s resolves again and restamps on success.
            if (aliasIn == null || currentTimeNanos > aliasIn.timestamp + TIMEOUT_NANOS) {
                val createdAlias: String? = DeviceVersionUtils.getDeviceIdentifier(device)
                // keep the previous value when no new alias could be resolved
                return@BiFunction createdAlias?.let { AliasValue(currentTimeNanos, it) } ?: aliasIn
            } else {
                return@BiFunction aliasIn
            }
        })
        // Null when no identifier has ever been resolved for this address.
        return alias?.name
    }

    /**
     * Equality and hash use both the timestamp and the name.
     */
    internal class AliasValue(val timestamp: Long, val name: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AliasValue) return false

            if (timestamp != other.timestamp) return false
            return name == other.name
        }

        override fun hashCode(): Int {
            var result = timestamp.hashCode()
            result = 31 * result + name.hashCode()
            return result
        }

        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("AliasValue(")
            builder.append("time=").append(timestamp)
            builder.append(", name=").append(name)
            builder.append(')')
            return builder.toString()
        }
    }
}
