/*
 * Reacts to a device capability list for PersonalDressActivity: it records ear tone support in the
 * activity's view model and, when that support and the multi-connect capability are both present,
 * asks ObtaTixRepository to sync ear tones for the view model's address. A null list is ignored.
 */
package obtatix.ui

import app.preference.UnsupportedModifyListener
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository
import com.oplus.melody.ui.component.detail.dress.PersonalDressActivity
import kotlin.jvm.internal.Lambda
import util.Logger2

class CapabilityObserver(
    private val activity: PersonalDressActivity
) : Lambda<Unit>(1), (List<Int>?) -> Unit {

    override fun invoke(list: List<Int>?) {
        if (list != null) {
            if (Logger2.isDebug) {
                UnsupportedModifyListener.logList("getCapability ", list, "PersonalDressActivity")
            }
            val supportEarTone = EarCapabilityUtils.isSupportEarTone(list)
            if (supportEarTone) {
                Logger2.log("PersonalDressActivity", "ear support tone")
                // The flag is only ever set to true here, so support seen in an earlier list stays
                // recorded even if a later list lacks it.
                activity.mViewModel.isCapabilityAvailable = true
            }
            val supportObveTo = EarCapabilityUtils.isObveToCapable(list)
            if (supportObveTo) {
                Logger2.log("PersonalDressActivity", "ear support multi connect")
            }
            val viewModel = activity.mViewModel
            if (viewModel.isCapabilityAvailable && supportObveTo) {
                ObtaTixRepository.getInstance().syncEarTone(viewModel.address)
            }
        }
    }
}
