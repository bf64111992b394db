/*
 * Rebuilds the series list from a DressSeriesDTO: each entry is mapped to a list item, sorted by
 * priority, shown in the adapter and mirrored into the fragment's items, and every item gets
 * observers for its dress data and for capabilities before its dress source is requested.
 */
package obtatix.ui

import android.view.View
import androidx.lifecycle.Observer
import com.oplus.melody.model.repository.obtatix.DressSeriesDTO
import kotlin.jvm.internal.Lambda
import java.util.stream.Collectors

class SeriesListUpdater(
    private val fragment: ObtaTixSeriesFragment
) : Lambda<Unit>(1), (DressSeriesDTO) -> Unit {

    override fun invoke(seriesDTO: DressSeriesDTO) {
        val collected = seriesDTO.seriesList.stream().map(SeriesDataMapper(fragment)).collect(Collectors.toList())
        // sortedWith is stable, so priorities 1, 5, 3 become 5, 3, 1 and items with equal priority
        // keep their order.
        val list = collected.sortedWith(Comparator(SeriesPriorityComparator))
        fragment.mErrorLayout.visibility = View.GONE
        fragment.mRecyclerView.visibility = View.VISIBLE
        fragment.mEmptyHintV.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        fragment.adapter?.submitList(list)
        fragment.items.clear()
        fragment.items.addAll(list)
        for (obtaTixSeriesListItem in list) {
            fragment.mViewModel.getDressBySeriesLiveData(obtaTixSeriesListItem.id)
                .observe(fragment.viewLifecycleOwner, Observer(SeriesDressSourceCallback(fragment)))
            fragment.mViewModel.getCapabilityLiveData()
                .observe(fragment.viewLifecycleOwner, Observer(SeriesCapabilityCallback(fragment, obtaTixSeriesListItem)))
            fragment.mViewModel.requestDressBySeriesSource(obtaTixSeriesListItem.id)
        }
    }
}
