/*
 * Forwards ear-scan status updates to a ControlConstants receiver through handleScanStatus, but
 * only for updates whose address matches the view model's address.
 */
package app.briromex

import android.text.TextUtils
import com.oplus.melody.model.repository.briromex.EarScanStatusDTO
import kotlin.jvm.internal.FunctionReferenceImpl
import util.Logger2

class EarScanStatusCallback2(private val receiver: Any?) : (EarScanStatusDTO?) -> Unit {
    override fun invoke(p0: EarScanStatusDTO?) {
        val fragmentV2 = receiver as ControlConstants
        // Drops null updates and updates for other devices. TextUtils.equals treats two nulls as
        // equal, so a null address still passes when the view model's address is also null.
        if (!(p0 == null || !TextUtils.equals(p0.address, fragmentV2.viewModel.address))) {
            Logger2.d("EarScanFragmentV2", "onEarScanStatus called, earScanStatusDTO = $p0")
            fragmentV2.handleScanStatus(p0.status)
        }
    }
}
