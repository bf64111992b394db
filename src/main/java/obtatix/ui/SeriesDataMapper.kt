/*
 * Converts a DressSeriesDTO.SeriesData into a PersonalDressSeriesListItem for the series list,
 * copying each field and resolving the localized name and summary for the app context's current
 * locale tag.
 */
package obtatix.ui

import com.oplus.melody.model.repository.obtatix.DressSeriesDTO
import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesListItem
import app.util.ByteArrays
import kotlin.jvm.internal.Lambda
import util.AppContext

class SeriesDataMapper(
    private val fragment: ObtaTixSeriesFragment
) : Lambda<PersonalDressSeriesListItem>(1), (DressSeriesDTO.SeriesData) -> PersonalDressSeriesListItem {

    override fun invoke(seriesData: DressSeriesDTO.SeriesData): PersonalDressSeriesListItem {
        val obtaTixSeriesListItem = PersonalDressSeriesListItem()
        obtaTixSeriesListItem.id = seriesData.id
        obtaTixSeriesListItem.identifyId = seriesData.identifyId
        val seriesName = seriesData.seriesName
        // seriesName holds text per locale tag; only the entry for the tag at mapping time is
        // stored, so a later locale change needs the list to be mapped again.
        obtaTixSeriesListItem.seriesName = seriesName[ByteArrays.getLocaleTag(AppContext.context)]
        val summary = seriesData.summary
        obtaTixSeriesListItem.summary = summary[ByteArrays.getLocaleTag(AppContext.context)]
        obtaTixSeriesListItem.priority = seriesData.priority
        obtaTixSeriesListItem.themeCount = seriesData.themeCount
        obtaTixSeriesListItem.bannerImgUrl = seriesData.bannerImgUrl
        obtaTixSeriesListItem.createTime = seriesData.createTime
        obtaTixSeriesListItem.updateTime = seriesData.updateTime
        obtaTixSeriesListItem.bottomColor = seriesData.bottomColor
        return obtaTixSeriesListItem
    }
}
