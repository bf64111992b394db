/*
 * Handles the set-command result on the ear-detect guide screen. On status 0 it opens the guide
 * progress route, carrying the activity's device details and route value. It then marks the
 * activity reported and finishes it.
 */
package app.wellevel

import com.oplus.melody.model.repository.earphone.SetCommandDTO
import com.oplus.melody.ui.component.control.guide.GuideEarDetectActivity
import navigation.MelodyUiManager

class EarDetectFinishAction(private val activity: GuideEarDetectActivity) :
    (SetCommandDTO?) -> Unit {
    override fun invoke(setCommandDTO: SetCommandDTO?) {
        // A null result, like any nonzero status, leaves the screen open and changes nothing.
        setCommandDTO ?: return
        if (setCommandDTO.setCommandStatus == 0) {
            val builder = MelodyUiManager.getInstance().buildRoute("/control/guide/progress")
            builder.withArgument("route_from", activity.routeFrom)
            builder.withArgument("device_mac_info", activity.macAddress)
            builder.withArgument("device_name", activity.deviceName)
            builder.withArgument("product_id", activity.productId)
            builder.withArgument("product_color", activity.productColor)
            builder.intent.putExtra("route_value3", activity.routeValue)
            builder.navigateInternal(activity, null, -1)
            activity.reported = true
            activity.finish()
        }
    }
}
