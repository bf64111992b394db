/*
 * Fills a TrackEvent with a user-agreement record and commits it. The caller passes the event to
 * invoke, which adds the agreement time, type and both version strings, then the app-version
 * value, and commits once at the end.
 */
package app.track

import app.preference.UnsupportedModifyListener
import app.event.TrackEvent
import function.OneArgFunction
import kotlin.jvm.internal.Lambda

class AgreementEvent(
    val agreeType: Int,
    val privacyVersion: String,
    val userAgreementVersion: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent, before anything is put.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        val now = System.currentTimeMillis()
        // agree_time uses the pattern yyyy-MM-dd HH:mm:ss in the default locale and zone, and a
        // new formatter is built on every call.
        ev.put("agree_time", java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date(now)))
        ev.put("agree_type", agreeType)
        ev.put("privacy_version", privacyVersion)
        // app_version is set to whatever putTrackParams returns for the event, the
        // user_agreement_version key and value, and the device_id and os_version key names.
        ev.put(
            "app_version",
            UnsupportedModifyListener.putTrackParams(
                ev, "user_agreement_version", userAgreementVersion, "device_id", "os_version"
            )
        )
        ev.commit()
        return Unit
    }
}
