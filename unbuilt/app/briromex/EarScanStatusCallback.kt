package app.briromex

import android.text.TextUtils
import com.oplus.melody.model.repository.briromex.EarScanStatusDTO
import kotlin.jvm.internal.FunctionReferenceImpl
import util.Logger2

/**
 * Bound reference to EarScanFragment.onEarScanStatus. The receiver is the fragment given here.
 */
class EarScanStatusCallback(
    fragment: Any?
) : FunctionReferenceImpl(1, fragment, EarScanFragment::class.java, "onEarScanStatus", "onEarScanStatus(Lcom/oplus/melody/model/repository/briromex/EarScanStatusDTO;)V", 0),
    (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        // Anything other than an EarScanStatusDTO throws ClassCastException.
        val earScanStatusEntity = p0 as EarScanStatusDTO
        val fragment = receiver as EarScanFragment
        val address = earScanStatusEntity.address
        // Status updates for other devices are ignored
        if (TextUtils.equals(address, fragment.mViewModel.address)) {
            Logger2.log("EarScanFragment", "onEarScanStatus called, earScanStatusDTO = $earScanStatusEntity")
            fragment.updateEarScanStatus(earScanStatusEntity.status)
        }
        return kotlin.Unit
    }
}
