/*
 * Updates one series item when capabilities change: it rewrites the view model's ear tone flag
 * from the new list, which can clear it as well as set it, and re-handles the item's latest dress
 * data so that handling sees the new flag.
 */
package obtatix.ui

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils
import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesListItem
import kotlin.jvm.internal.Lambda
import util.Logger2

class SeriesCapabilityCallback(
    private val fragment: ObtaTixSeriesFragment,
    private val item: PersonalDressSeriesListItem
) : Lambda<Unit>(1), (List<Int>?) -> Unit {

    override fun invoke(capability: List<Int>?) {
        Logger2.log("ObtaTixSeriesListFragment", "getCapability changed")
        fragment.mViewModel.isCapabilityAvailable = EarCapabilityUtils.isSupportEarTone(capability)
        val currentSeriesDressSource = fragment.mViewModel.getDressBySeriesLiveData(item.id).value
        // Nothing is re-handled until the series LiveData holds a value.
        if (currentSeriesDressSource != null) {
            ObtaTixSeriesFragment.onSeriesDressSourceChange(fragment, currentSeriesDressSource)
        }
    }
}
