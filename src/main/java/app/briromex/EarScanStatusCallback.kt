/*
 * Forwards ear scan status updates to an EarScanFragment, logging each accepted update and passing
 * only its status field to handleScanStatus.
 */
package app.briromex

import android.text.TextUtils
import com.oplus.melody.model.repository.briromex.EarScanStatusDTO
import kotlin.jvm.internal.FunctionReferenceImpl
import util.Logger2

class EarScanStatusCallback(
    private val receiver: Any?
) : (Any?) -> Unit {
    override fun invoke(p0: Any?) {
        val earScanStatusEntity = p0 as EarScanStatusDTO
        val fragment = receiver as EarScanFragment
        // TextUtils.equals also counts two null addresses as equal, so a DTO without an address
        // passes when the view model address is null too.
        val address = earScanStatusEntity.address
        // Status updates for other devices are ignored
        if (TextUtils.equals(address, fragment.viewModel.address)) {
            Logger2.log("EarScanFragment", "onEarScanStatus called, earScanStatusDTO = $earScanStatusEntity")
            fragment.handleScanStatus(earScanStatusEntity.status)
        }
    }
}
