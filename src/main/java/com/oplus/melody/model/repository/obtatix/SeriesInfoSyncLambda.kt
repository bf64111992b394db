/*
 * Reconciles a freshly fetched list of series records for one product and color with the series
 * the repository already stores, then returns a DTO built from the fetched list. It first waits
 * for the repository's sync thread, then reads the stored series through getDressSeries and splits
 * records by id into three groups. Fetched ids already stored are updated, new ids are inserted,
 * and stored ids missing from the fetch are deleted. Updated rows keep the stored primary key,
 * theme ids, and name and summary texts of languages other than the current one.
 */
package com.oplus.melody.model.repository.obtatix

import android.text.TextUtils
import btsdk.util.BtsdkUtils
import com.oplus.melody.model.db.ObtaTixSeries
import kotlin.jvm.internal.Lambda
import bean.SeriesRecord
import util.Logger2

class SeriesInfoSyncLambda(
    val repository: ObtaTixRepository,
    val color: Int,
    val productId: String,
    val force: Boolean,
    val language: String
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * obj is cast to a nullable list of SeriesRecord; null is treated as empty, which deletes
     * every stored series for this product and color and returns a DTO with no series.
     */
    override fun invoke(obj: Any?): Any? {
        val list = obj as List<SeriesRecord>?
        repository.syncThread.join()
        val nullToEmptyList: List<SeriesRecord> = BtsdkUtils.nullToEmpty(list)
        // A missing stored entry becomes an empty DTO, so every fetched record lands in the insert
        // list and nothing is deleted.
        val requestSeriesInfo: DressSeriesDTO = repository.getDressSeries(this.color, this.productId) ?: DressSeriesDTO()
        if (Logger2.enabled) {
            val logBuilder = StringBuilder("requestObtaTixSeriesInfo productId:").append(this.productId).append(" color:").append(this.color).append(" force:").append(this.force).append(" language:").append(this.language).append(" series:")
            val arrayList = nullToEmptyList.map { record ->
                StringBuilder(" seriesId:").append(record.id).append(" seriesName:").append(record.seriesName).toString()
            }
            Logger2.debug("ObtaTixRepository", logBuilder.append(arrayList).toString())
        }

        // Series already stored: refresh the stored rows, keeping the other languages' texts
        val updateList = nullToEmptyList.filter { record ->
            requestSeriesInfo.seriesList.map { it.id }.contains(record.id)
        }
        if (updateList.isNotEmpty()) {
            val logBuilder = StringBuilder("requestSeriesInfo update db:")
            Logger2.debug("ObtaTixRepository", logBuilder.append(updateList.map { StringBuilder("seriesId:").append(it.id).toString() }).toString())
            val entities = updateList.map { record ->
                val entity = repository.buildSeriesEntity(this.language, this.productId, this.color, record)
                // Matches the stored series with the same id; it was found by the filter above, so
                // data is expected to be non-null here.
                val data = requestSeriesInfo.seriesList.firstOrNull { it.id == record.id }
                if (data != null) {
                    entity.primaryId = data.primaryId
                    // Only entries whose language key differs from the current language are
                    // copied, so the current language's text from buildSeriesEntity wins. Example:
                    // stored names {en: A, fr: B}, language "fr": only en: A is added. If the
                    // entity's map is null, nothing is copied.
                    entity.seriesName?.putAll(data.seriesName.filter { !TextUtils.equals(it.key, this.language) })
                    entity.summary?.putAll(data.summary.filter { !TextUtils.equals(it.key, this.language) })
                    // Theme ids come from the stored row, not from the fetched record.
                    entity.themeIdList = data.themeIdList
                }
                entity
            }
            repository.seriesDao?.update(entities)
        }

        // Series not stored yet: insert them
        val insertList = nullToEmptyList.filter { record ->
            !requestSeriesInfo.seriesList.map { it.id }.contains(record.id)
        }
        if (insertList.isNotEmpty()) {
            val logBuilder = StringBuilder("requestSeriesInfo insert db:")
            Logger2.debug("ObtaTixRepository", logBuilder.append(insertList.map { StringBuilder("seriesId:").append(it.id).toString() }).toString())
            val entities = insertList.map { record ->
                repository.buildSeriesEntity(this.language, this.productId, this.color, record)
            }
            repository.seriesDao?.insert(entities)
        }

        // Stored series missing from the new list: delete them
        val deleteList = requestSeriesInfo.seriesList.filter { data ->
            !nullToEmptyList.map { it.id }.contains(data.id)
        }
        if (deleteList.isNotEmpty()) {
            val logBuilder = StringBuilder("requestSeriesInfo delete db:")
            Logger2.debug("ObtaTixRepository", logBuilder.append(deleteList.map { StringBuilder("seriesId:").append(it.id).toString() }).toString())
            val entities = deleteList.map { data ->
                val entity = ObtaTixSeries()
                entity.primaryId = data.primaryId
                entity
            }
            repository.seriesDao?.delete(entities)
        }

        // The result mirrors the fetched records rather than the merged rows, so each series
        // carries text for the current language only.
        val result = DressSeriesDTO()
        result.productId = this.productId
        result.color = this.color
        result.seriesList.addAll(nullToEmptyList.map { record ->
            val data = DressSeriesDTO.SeriesData()
            // A null id becomes 0, and a null name or summary becomes an empty string.
            data.id = record.id ?: 0
            data.seriesName[this.language] = record.seriesName ?: ""
            data.summary[this.language] = record.summary ?: ""
            data.priority = record.priority
            data.themeCount = record.themeCount
            data.bannerImgUrl = record.bannerImgUrl
            data.createTime = record.createTime
            data.updateTime = record.updateTime
            data.bottomColor = record.bottomColor
            data
        })
        return result
    }
}
