/*
 * Fills a TrackEvent with signal-strength readings and a gesture record and commits it. The raw,
 * adjusted and average RSSI values and the gesture type and offset are all put unconditionally,
 * followed by the hashed address and the putTrackParams value.
 */
package app.track

import app.preference.UnsupportedModifyListener
import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda

class RssiGestureEvent(
    val rssi: Int,
    val adjustRssi: Int,
    val avgRssi: Int,
    val gestureType: Int,
    val gestureOffset: Int,
    val earbudsId: String,
    val earbudsAddr: String,
    val earbudsVersion: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        // The three RSSI values are stored exactly as passed; nothing here derives adjust_rssi or
        // avg_rssi from rssi.
        ev.put("rssi", rssi)
        ev.put("adjust_rssi", adjustRssi)
        ev.put("avg_rssi", avgRssi)
        ev.put("gesture_type", gestureType)
        ev.put("gesture_offset", gestureOffset)
        ev.put("earbuds_id", earbudsId)
        // Only the TrackUtils.sha256 result of the address is stored.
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
