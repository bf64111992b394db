/*
 * Fills a TrackEvent with an earbud battery and connection record and commits it. Three numeric
 * fields are optional and are put only when they pass a range check. The earbud address goes out
 * only in hashed form, and the app-version value comes from putTrackParams.
 */
package app.track

import app.preference.UnsupportedModifyListener
import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda

class BatteryConnectEvent(
    val earbudsBatteries: String,
    val connectType: Int,
    val connectState: Int,
    val costTime: Long,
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
        // connectType and costTime must be above 0 to be recorded, while connectState 0 is kept,
        // so a state of 0 is sent and -1 is left out.
        if (connectType > 0) {
            ev.put("connect_type", connectType)
        }
        if (connectState >= 0) {
            ev.put("connect_state", connectState)
        }
        if (costTime > 0) {
            ev.put("cost_time", costTime)
        }
        ev.put("earbuds_id", earbudsId)
        // Only the TrackUtils.sha256 result of the address is stored, under earbuds_addr_id.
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
