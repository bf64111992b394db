/*
 * Casts its receiver to EarScanFragment on every call, so it must only be built for that fragment.
 * A value that is not an EarScanResultDTO, null included, returns before that cast. A matching
 * result also stops the scan timeout.
 */
package app.briromex

import android.text.TextUtils
import com.oplus.melody.model.repository.briromex.EarScanResultDTO
import util.Logger2

/**
 * Result of EarScanFragment's scan: keeps the scan result of this page's
 * earphone (results of other earphones are ignored) and lets the user continue.
 */
class EarStatusListener(private val receiver: Any?) : (Any?) -> Unit {
    override fun invoke(p0: Any?) {
        val result = p0 as? EarScanResultDTO ?: return
        val fragment = receiver as EarScanFragment
        if (TextUtils.equals(result.address, fragment.viewModel.address)) {
            Logger2.log("EarScanFragment", "onEarScanResult, uniqueId = ${result.uniqueId}")
            fragment.earScanResult = result
            fragment.scanTimer.cancel()
            fragment.continueButton.isEnabled = true
        }
    }
}
