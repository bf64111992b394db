/*
 * Fills a TrackEvent with the user's settings string for one earbud and commits it. The address is
 * hashed, and app_version comes from putTrackParams.
 */
package app.track

import app.preference.UnsupportedModifyListener
import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda

class UserSettingsEvent(
    val userSettings: String,
    val earbudsId: String,
    val earbudsAddr: String,
    val earbudsVersion: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        // userSettings is stored as one string, without any parsing or checks.
        ev.put("user_settings", userSettings)
        ev.put("earbuds_id", earbudsId)
        // Only the sha256 result of the address goes out.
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
