/*
 * The contract for polling connectivity, stopping monitoring, and receiving availability changes.
 */
package app.network

interface NetworkMonitor {

    fun isConnected(): Boolean

    fun shutdown()

    interface NetworkStateListener {
        fun onAvailabilityChanged(connected: Boolean)
    }

}
