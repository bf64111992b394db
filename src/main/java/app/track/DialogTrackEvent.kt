/*
 * Fills a TrackEvent with the outcome of a dialog and commits it. The dialog type, user action and
 * result are stored as their value properties rather than as objects. The user action is optional,
 * and app_version comes from putTrackParams.
 */
package app.track

import app.preference.UnsupportedModifyListener
import tracking.DialogResult
import tracking.DialogType
import tracking.DiscoveryAction2
import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda

class DialogTrackEvent(
    val dialogType: DialogType,
    val userAction: DiscoveryAction2?,
    val result: DialogResult,
    val earbudsId: String,
    val earbudsAddr: String,
    val earbudsVersion: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        ev.put("dialog_type", dialogType.value)
        // A null userAction leaves out user_action, while dialog_type and result are always
        // present.
        if (userAction != null) {
            ev.put("user_action", userAction.value)
        }
        ev.put("result", result.value)
        ev.put("earbuds_id", earbudsId)
        // The address is stored only in hashed form.
        ev.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddr))
        // app_version is set to the putTrackParams result for the event, the earbuds_version key
        // and value, and the device_id and os_version key names.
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
