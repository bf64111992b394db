/*
 * A function applied to a fetched theme list for one product, color and series. invoke looks up
 * the series list for the color and product, and copies the entry with seriesId into a new
 * ObtaTixSeries row that carries the theme ids. It writes that row through the repository's
 * seriesDao. It then builds the DTO by letting repository.fillDressData fill one entry per theme.
 * force is only logged; language is also passed to every fill call.
 */
package com.oplus.melody.model.repository.obtatix

import com.oplus.melody.model.db.ObtaTixSeries
import util.Logger2
import theme.ThemeInfoDTO

// Caches the matching series with its theme ids, then maps the themes to a DressBySeriesDTO.
class SeriesDressFetcher(
    @JvmField val repository: ObtaTixRepository,
    @JvmField val color: Int,
    @JvmField val productId: String,
    @JvmField val seriesId: Int,
    @JvmField val force: Boolean,
    @JvmField val language: String
) : (List<ThemeInfoDTO>) -> DressBySeriesDTO {
    override fun invoke(themeList: List<ThemeInfoDTO>): DressBySeriesDTO {
        val seriesList = repository.getDressSeries(color, productId)
        // If the lookup returns null or no entry has seriesId, this is null and no row is written;
        // if ids repeat, find keeps the first match.
        val cacheSeriesData =
            seriesList?.seriesList?.find { seriesData ->
                seriesData.id == seriesId
            }
        if (Logger2.DEBUG) {
            Logger2.debug("ObtaTixRepository", (StringBuilder("requestDressBySeriesInfo productId:").append(productId).append(" color:")
                    .append(color).append(" seriesId:").append(seriesId).append(" force:").append(force)
                    .append(" language:").append(language).append(" themeIdList:")
                    .append(themeList.map { theme -> theme.themeIdentifier })
                    .append(" cacheSeriesData null:")).append(cacheSeriesData == null).toString())
        }
        if (cacheSeriesData != null) {
            val obtaTixSeries = ObtaTixSeries().also {
                it.primaryId = cacheSeriesData.primaryId
                it.mProductId = productId
                it.mColorId = color
                it.id = cacheSeriesData.id
                it.identifyId = cacheSeriesData.identifyId
                it.seriesName = cacheSeriesData.seriesName
                it.summary = cacheSeriesData.summary
                it.priority = cacheSeriesData.priority
                it.themeCount = cacheSeriesData.themeCount
                it.bannerImgUrl = cacheSeriesData.bannerImgUrl
                it.createTime = cacheSeriesData.createTime
                it.updateTime = cacheSeriesData.updateTime
                it.bottomColor = cacheSeriesData.bottomColor
                // A theme without an identifier is stored as "-1", so the list keeps one entry per
                // theme in input order; e.g. ids [a, null] become [a, -1].
                it.themeIdList =
                    themeList.map { it.themeIdentifier ?: "-1" }.toMutableList()
            }
            // If seriesDao is null the insert is skipped; the DTO below is returned whether or not
            // a row was written.
            repository.seriesDao?.insert(listOf(obtaTixSeries))
        }
        return DressBySeriesDTO().also {
            it.productId = productId
            it.color = color
            it.seriesId = seriesId
            // Maps each theme to its own ObtaTixData in the same order, so an empty theme list
            // gives an empty list.
            it.obtaTixData =
                themeList.map { themeDress ->
                    ObtaTixDTO.ObtaTixData().also { obtaTix ->
                        repository.fillDressData(
                            obtaTix,
                            themeDress,
                            language
                        )
                    }
                }
        }
    }
}
