/*
 * Fills a TrackEvent with a status value and its count for one earbud and commits it. The address
 * is hashed, and app_version comes from putTrackParams.
 */
package app.track

import app.preference.UnsupportedModifyListener
import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda

class StatusCountEvent(
    val statusValue: Int,
    val count: Int,
    val earbudsId: String,
    val earbudsAddr: String,
    val earbudsVersion: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        ev.put("status_value", statusValue)
        // count is put as given, so 0 and negative counts are recorded too.
        ev.put("count", count)
        ev.put("earbuds_id", earbudsId)
        ev.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddr))
        // app_version is set to the putTrackParams result for the event, the earbuds_version key
        // and value, and the device_id and os_version key names.
        ev.put(
            "app_version",
            UnsupportedModifyListener.putTrackParams(
                ev, "earbuds_version", earbudsVersion, "device_id", "os_version"
            )
        )
        ev.commit()
        return Unit
    }
}
