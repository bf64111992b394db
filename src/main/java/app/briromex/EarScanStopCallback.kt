/*
 * Accepts either form of stop result: a SetCommandDTO counts as success only when its status is 0,
 * a Boolean counts as itself, and any other value, null included, is a failure. For example, a
 * SetCommandDTO with status 1 leaves the page where it is.
 */
package app.briromex

import com.oplus.melody.model.repository.earphone.SetCommandDTO
import function.OneArgFunction
import util.Logger2

/**
 * Result of asking for the tone-test mode after the V2 ear scan was stopped (DispatchConsumer case
 * 16): on success the tone test page opens, otherwise the continue button works again.
 */
class EarScanStopCallback(private val fragment: ControlConstants) : OneArgFunction<Any?, Unit> {
    override fun invoke(obj: Any?) {
        val success = when (obj) {
            is SetCommandDTO -> obj.setCommandStatus == 0
            is Boolean -> obj
            else -> false
        }
        if (success) {
            Logger2.debug("EarScanFragmentV2", "startHearingEnhancementDetection send success")
            fragment.onDetectionStarted()
        } else {
            Logger2.log(6, "EarScanFragmentV2", "startHearingEnhancementDetection send fail: $obj")
            fragment.clickable = true
        }
    }
}
