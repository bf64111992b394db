/*
 * Fills a TrackEvent with the hi-res switch status and codec type for one earbud and commits it.
 * Device model, OS version and app version are read directly from TrackUtils and DeviceCheck, and
 * no earbud version is recorded.
 */
package app.track

import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda
import util.DeviceCheck

class HiresCodecEvent(
    val hiresSwitchStatus: Int,
    val highAudioCodecType: Int,
    val earbudsId: String,
    val earbudsAddr: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        ev.put("hires_switch_status", hiresSwitchStatus)
        ev.put("high_audio_codec_type", highAudioCodecType)
        ev.put("earbuds_id", earbudsId)
        // The address is stored only as its TrackUtils.sha256 result.
        ev.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddr))
        ev.put("device_id", TrackUtils.deviceModel)
        ev.put("os_version", DeviceCheck.getOsVersion())
        ev.put("app_version", DeviceCheck.getAppVersion())
        ev.commit()
        return Unit
    }
}
