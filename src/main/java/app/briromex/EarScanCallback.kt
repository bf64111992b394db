/*
 * Handles the reply to an ear-scan command for EarScanFragment. A status of 0 is logged as success
 * along with the fragment's detection id, and any other status is logged at level 6 as a failure.
 */
package app.briromex

import com.oplus.melody.model.repository.earphone.SetCommandDTO
import function.OneArgFunction
import util.Logger2

class EarScanCallback(private val receiver: Any?) : OneArgFunction<Any?, Unit> {
    override fun invoke(obj: Any?) {
        val p0 = obj as SetCommandDTO
        val scanFragment = receiver as EarScanFragment
        if (p0.setCommandStatus == 0) {
            Logger2.d("EarScanFragment", "earScanCallback send success..., mDetectionId = " + scanFragment.detectionId)
        } else {
            Logger2.log(6, "EarScanFragment", "earScanCallback send fail, setCommandState = " + p0)
        }
    }
}
