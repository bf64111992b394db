package app.track

import app.battery.BatteryLevelTracker
import app.common.HexUtils
import app.event.TrackEvent
import kotlin.jvm.internal.Lambda

class AgreementEvent(
    val agreeType: Int,
    val privacyVersion: String,
    val userAgreementVersion: String
) : Lambda<Any>(1), (Any?) -> Any {

    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        // The timestamp is taken when invoke runs, not when the event is built, and is formatted
        // to the second.
        val now = System.currentTimeMillis()
        ev.put("agree_time", HexUtils.formatTime(now, "yyyy-MM-dd HH:mm:ss"))
        ev.put("agree_type", agreeType)
        ev.put("privacy_version", privacyVersion)
        // Here buildLogMessage gets user_agreement_version in place of earbuds_version. This event
        // sends no earbuds fields.
        ev.put(
            "app_version",
            BatteryLevelTracker.buildLogMessage(
                ev, "user_agreement_version", userAgreementVersion, "device_id", "os_version"
            )
        )
        ev.track()
        return Unit
    }
}
