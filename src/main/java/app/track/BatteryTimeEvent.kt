/*
 * Fills a TrackEvent with battery levels and connected time for one earbud and commits it. Unlike
 * the connect event, every field is put unconditionally. The address is hashed, and app_version
 * comes from putTrackParams.
 */
package app.track

import app.preference.UnsupportedModifyListener
import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda

class BatteryTimeEvent(
    val earbudsBatteries: String,
    val connectedTime: Long,
    val earbudsId: String,
    val earbudsAddr: String,
    val earbudsVersion: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        ev.put("earbuds_batteries", earbudsBatteries)
        // connectedTime is stored as given, with no range check, so 0 or negative values are
        // recorded as they are.
        ev.put("connected_time", connectedTime)
        ev.put("earbuds_id", earbudsId)
        // The raw address never enters the event, only its TrackUtils.sha256 result.
        ev.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddr))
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
