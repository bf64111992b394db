/*
 * Fills a TrackEvent with a firmware command record and commits it. The command fields are
 * optional, while the JSON payload, earbud identity and version, device model and app version are
 * always put.
 */
package app.track

import trackdata.FirmwareAllCmdData
import app.event.TrackEvent
import app.tracking.TrackUtils
import function.OneArgFunction
import kotlin.jvm.internal.Lambda
import util.DeviceCheck

class CommandEvent(
    val command: FirmwareAllCmdData?,
    val jsonData: String,
    val earbudsId: String,
    val earbudsAddr: String,
    val earbudsVersion: String
) : Lambda<Any>(1), (Any?) -> Any, OneArgFunction<Any?, Any> {

    /**
     * Throws if the argument is null or is not a TrackEvent.
     */
    override fun invoke(event: Any?): Any {
        val ev = event as TrackEvent
        // When command is null, both cmd and earside are left out, but the rest of the event is
        // still committed.
        if (command != null) {
            ev.put("cmd", command.cmd)
            ev.put("earside", command.earSide)
        }
        ev.put("json_data", jsonData)
        ev.put("earbuds_id", earbudsId)
        // Only the TrackUtils.sha256 result of the address goes out.
        ev.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddr))
        ev.put("earbuds_version", earbudsVersion)
        ev.put("device_id", TrackUtils.deviceModel)
        ev.put("app_version", DeviceCheck.getAppVersion())
        ev.commit()
        return Unit
    }
}
