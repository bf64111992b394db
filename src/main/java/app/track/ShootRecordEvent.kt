/*
 * Fills a TrackEvent with shoot and record statuses and commits it. Each status is optional, and a
 * negative value means it is omitted. The address is hashed, and app_version comes from
 * putTrackParams.
 */
package app.track

import app.preference.UnsupportedModifyListener
import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda

class ShootRecordEvent(
    val shootStatus: Int,
    val recordStatus: Int,
    val earbudsId: String,
    val earbudsAddr: String,
    val earbudsVersion: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        // A status of 0 is recorded while -1 is dropped, so passing -1 for both commits an event
        // that has neither status key.
        if (shootStatus >= 0) {
            ev.put("shoot_status", shootStatus)
        }
        if (recordStatus >= 0) {
            ev.put("record_status", recordStatus)
        }
        ev.put("earbuds_id", earbudsId)
        // The address is stored only as its sha256 result.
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
