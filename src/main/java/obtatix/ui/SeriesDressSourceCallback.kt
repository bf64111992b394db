/*
 * Passes each new dress-by-series DTO to the fragment's static onSeriesDressSourceChange, the same
 * handler SeriesCapabilityCallback calls with the cached value.
 */
package obtatix.ui

import com.oplus.melody.model.repository.obtatix.DressBySeriesDTO
import kotlin.jvm.internal.Lambda
import util.Logger2

class SeriesDressSourceCallback(
    private val fragment: ObtaTixSeriesFragment
) : Lambda<Unit>(1), (DressBySeriesDTO) -> Unit {

    override fun invoke(dressBySeriesDTO: DressBySeriesDTO) {
        Logger2.log("ObtaTixSeriesListFragment", "getSeriesDressSourceDTO changed")
        ObtaTixSeriesFragment.onSeriesDressSourceChange(fragment, dressBySeriesDTO)
    }
}
