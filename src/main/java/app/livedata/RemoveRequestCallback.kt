/*
 * Drops a request's pendingRequests entry under MessengerClient.lock once its stop request
 * completes, ignoring the result and any error.
 */
package app.livedata

import android.os.Bundle

class RemoveRequestCallback(private val requestId: Int) : (Bundle?, Throwable?) -> Unit {

    override fun invoke(bundle: Bundle?, throwable: Throwable?) {
        synchronized(MessengerClient.lock) { MessengerClient.pendingRequests.remove(requestId) }
    }
}
