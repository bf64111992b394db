/*
 * Keeps a listener told whether any network with internet capability is present. Constructing the
 * monitor registers a NetworkCallback at once, and shutdown unregisters it, so each instance
 * should be shut down exactly once when no longer needed. Every available or lost event recomputes
 * the overall state across all networks rather than reporting the single network's change.
 */
package app.network

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

@SuppressLint("MissingPermission")
class ConnectivityNetworkMonitor(
    val connectivityManager: ConnectivityManager,
    val stateListener: NetworkMonitor.NetworkStateListener
) : NetworkMonitor {

    /**
     * Both events go through reportNetworkState, so the listener receives the aggregate state, not
     * per-network events.
     */
    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            reportNetworkState(this@ConnectivityNetworkMonitor, network, true)
        }

        override fun onLost(network: Network) {
            reportNetworkState(this@ConnectivityNetworkMonitor, network, false)
        }
    }

    init {
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(), networkCallback)
    }

    override fun isConnected(): Boolean {
        return connectivityManager.allNetworks.any { hasInternetCapability(it) }
    }

    /**
     * Returns false when the manager returns no capabilities for the network.
     */
    fun hasInternetCapability(network: Network): Boolean {
        return connectivityManager.getNetworkCapabilities(network)?.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }

    override fun shutdown() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    companion object {
        fun reportNetworkState(
            monitor: ConnectivityNetworkMonitor, network: Network, connected: Boolean
        ) {
            // The triggering network uses the state from the event, not a fresh query. Example:
            // losing Wi-Fi while cellular still has internet reports true.
            val hasConnectedNetwork = monitor.connectivityManager.allNetworks.any {
                if (it == network) {
                    connected
                } else {
                    monitor.hasInternetCapability(it)
                }
            }
            // Called on every event, even when the aggregate value has not changed.
            monitor.stateListener.onAvailabilityChanged(hasConnectedNetwork)
        }
    }
}
