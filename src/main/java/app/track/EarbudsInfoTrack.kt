/*
 * Fills only the common earbuds and device fields into an event and commits it; as a (TrackEvent)
 * -> Unit it can be passed as the block to AppTrackHelper.trackEvent, and it makes no earbuds id
 * check.
 */
package app.track

import app.tracking.TrackUtils
import app.event.TrackEvent
import util.DeviceCheck

/**
 * 耳机信息
 */
internal class EarbudsInfoTrack(
    private val earbudsId: String?,
    private val earbudsAddress: String?,
    private val appVersion: String?,
) : (TrackEvent) -> Unit {

    override fun invoke(event: TrackEvent) {
        event.put("earbuds_id", earbudsId)
        event.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
        event.put("earbuds_version", appVersion)
        event.put("device_id", TrackUtils.deviceModel)
        event.put("os_version", DeviceCheck.getOsVersion())
        event.put("app_version", DeviceCheck.getAppVersion())
        event.commit()
    }
}
