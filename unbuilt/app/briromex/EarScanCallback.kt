package app.briromex

import com.oplus.melody.model.repository.earphone.SetCommandDTO
import kotlin.jvm.internal.FunctionReferenceImpl
import util.Logger2

/**
 * Bound reference to EarScanFragment.earScanCallback. The receiver must be an EarScanFragment or
 * invoke throws.
 */
class EarScanCallback(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    EarScanFragment::class.java,
    "earScanCallback",
    "earScanCallback(Lcom/oplus/melody/model/repository/earphone/SetCommandDTO;)V",
    0
), Function1<SetCommandDTO, Unit> {
    override fun invoke(p0: SetCommandDTO) {
        val scanFragment = receiver as EarScanFragment
        // Status 0 means sent. Any other value is logged at level 6 together with the whole DTO.
        if (p0.setCommandStatus == 0) {
            Logger2.d("EarScanFragment", "earScanCallback send success..., mDetectionId = " + scanFragment.detectionId)
        } else {
            Logger2.log(6, "EarScanFragment", "earScanCallback send fail, setCommandState = " + p0)
        }
    }
}
