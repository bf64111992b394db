/*
 * Fills a TrackEvent with an earbud click record and commits it. The device model and the app
 * version are read directly from TrackUtils and DeviceCheck rather than through putTrackParams,
 * and no os_version is added.
 */
package app.track

import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda
import util.DeviceCheck

class ClickEvent(
    val clickType: Int,
    val clickValue: Int,
    val earStatusType: Int,
    val gapTime: Int,
    val earbudsId: String,
    val earbudsAddr: String,
    val earbudsVersion: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        ev.put("click_type", clickType)
        ev.put("click_value", clickValue)
        ev.put("ear_status_type", earStatusType)
        // gap_time is sent only when gapTime is above 0, so a gap of 0 and a negative gap are both
        // left out.
        if (gapTime > 0) {
            ev.put("gap_time", gapTime)
        }
        ev.put("earbuds_id", earbudsId)
        // The address is stored only as its TrackUtils.sha256 result.
        ev.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddr))
        ev.put("earbuds_version", earbudsVersion)
        ev.put("device_id", TrackUtils.deviceModel)
        ev.put("app_version", DeviceCheck.getAppVersion())
        ev.commit()
        return Unit
    }
}
