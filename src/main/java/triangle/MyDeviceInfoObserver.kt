/*
 * Reads the event type and device ids from a changed URI's query parameters, logs them, and passes
 * them to the repository on the common ForkJoinPool instead of the observer's calling thread.
 */
package triangle

import android.database.ContentObserver
import android.net.Uri
import util.Logger2
import java.util.concurrent.ForkJoinPool

class MyDeviceInfoObserver(private val repository: TriangleMyDeviceRepositoryImpl) :
    ContentObserver(null) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        val eventType = uri?.getQueryParameter("myDeviceEvent")
        val deviceIds = uri?.getQueryParameter("data")
        Logger2.logInfo(
            "TriangleMyDeviceRepository",
            "device_info_change. eventType:$eventType, deviceIds:$deviceIds"
        )
        // Both values are null when the URI or its parameter is missing.
        ForkJoinPool.commonPool()
            .execute { repository.onMyDeviceInfoChanged(eventType, deviceIds) }
    }
}
