/*
 * Decides whether an ObtaTix item is kept.
 */
package obtatix.ui

import com.oplus.melody.model.repository.obtatix.ObtaTixDTO
import kotlin.jvm.internal.Lambda

class ObtaTixFilter(
    private val enabled: Boolean,
    private val fragment: ObtaTixSeriesFragment
) : Lambda<Boolean>(1), (ObtaTixDTO.ObtaTixData) -> Boolean {

    override fun invoke(data: ObtaTixDTO.ObtaTixData): Boolean {
        var matched = true
        // Kept if enabled and materialType is 0 or 2, or if capability is available and
        // materialType is 1 or 2; e.g. disabled with capability and type 1 is kept, type 0 is not.
        if (!enabled || data.materialType != 0 && data.materialType != 2) {
            if (!fragment.mViewModel.isCapabilityAvailable || data.materialType != 1 && data.materialType != 2) {
                matched = false
            }
        }
        return matched
    }
}
