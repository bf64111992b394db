/*
 * Fills a bind-account event: is_bind_account as 1 or 0, the action's value, then the same earbuds
 * and device tail the AppTrackHelper methods use, with the address through TrackUtils.sha256, and
 * commits. Being both a Kotlin function type and a OneArgFunction, it fits trackEvent's block and
 * OneArgFunction parameters; it makes no earbuds id check of its own.
 */
package app.track

import app.tracking.TrackUtils
import function.OneArgFunction
import tracking.DiscoveryAction2
import app.event.TrackEvent
import util.DeviceCheck

/**
 * 绑定账号事件
 */
internal class BindAccountTrack(
    private val isBindAccount: Boolean,
    private val userAction: DiscoveryAction2,
    private val earbudsId: String?,
    private val earbudsAddress: String?,
    private val appVersion: String?,
) : (TrackEvent) -> Unit, OneArgFunction<TrackEvent, Unit> {

    override fun invoke(event: TrackEvent) {
        event.put("is_bind_account", if (isBindAccount) 1 else 0)
        event.put("user_action", userAction.value)
        event.put("earbuds_id", earbudsId)
        event.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
        event.put("earbuds_version", appVersion)
        event.put("device_id", TrackUtils.deviceModel)
        event.put("os_version", DeviceCheck.getOsVersion())
        event.put("app_version", DeviceCheck.getAppVersion())
        event.commit()
    }
}
