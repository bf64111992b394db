/*
 * Fills a TrackEvent with one type value for an earbud and commits it. Device model, OS version
 * and app version are read directly from TrackUtils and DeviceCheck.
 */
package app.track

import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda
import util.DeviceCheck

class ZendeDexEvent(
    val zendeDexType: Int,
    val earbudsId: String,
    val earbudsAddr: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        // zendeDexType is stored under the key spatial_audio_type.
        ev.put("spatial_audio_type", zendeDexType)
        ev.put("earbuds_id", earbudsId)
        // The address is stored only in hashed form.
        ev.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddr))
        ev.put("device_id", TrackUtils.deviceModel)
        ev.put("os_version", DeviceCheck.getOsVersion())
        ev.put("app_version", DeviceCheck.getAppVersion())
        ev.commit()
        return Unit
    }
}
