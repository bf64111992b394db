/*
 * Syncs one server theme list for a single product and colour into the repository, in a fixed
 * order. First, themes not marked with publishStatus 4 are upserted into dressMap and the dao.
 * Next, the tone-enabled flag is adjusted. Then stored entries that are missing or marked 4 on the
 * server are deleted, and a selected tone or pop theme that the server marks 4 falls back to "1".
 * Finally, the product and colour's entry in obtaTixList is replaced.
 */
package app.obtatix

import android.os.Bundle
import android.text.TextUtils

import com.oplus.melody.model.db.ObtaTixEntity
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository
import com.oplus.melody.model.repository.obtatix.ToneFileVerifyInformationDTO

import firmware.ResultMapper

import theme.ThemeInfoDTO

import util.AppContext
import util.JsonUtils
import util.Logger2
import util.SolvoRiaHelper

/**
 * Merges one server theme list for a single product and colour into the repository's map, database
 * and obtaTixList. Returns the new entry for that product and colour.
 */
class ObtaTixUpdater(
    private val repository: ObtaTixRepository,
    private val productId: String,
    private val colorId: Int,
    private val address: String,
    private val languageTag: String,
) : Function1<List<ThemeInfoDTO>, ObtaTixDTO> {
    
    /**
     * Call this only with the complete server list for this product and colour, because any stored
     * theme absent from dtoList is deleted below.
     */
    override fun invoke(dtoList: List<ThemeInfoDTO>): ObtaTixDTO {
        // A null publishStatus passes this filter, because only an explicit 4 is excluded; the
        // excluded themes are neither upserted nor returned.
        var dressData: List<ThemeInfoDTO> =
            dtoList.filter { dress -> dress.publishStatus != 4 }

        // Set only by inserts, so a run that merely updates existing themes never enables the tone
        // flag.
        var existHotDress = false
        for (themeInfoDTO in dressData) {
            // This is a linear scan matching product, theme id and colour on each value, instead
            // of a lookup by key.
            val oldEntity = repository.dressMap.values.firstOrNull { entity ->
                TextUtils.equals(entity.mProductId, this.productId) && TextUtils.equals(
                    entity.themeId, themeInfoDTO.themeIdentifier
                ) && entity.mColorId == colorId
            }
            // The same key is used for both branches, so the entry ends up stored under the key
            // built from these three values.
            val key = repository.buildKey(themeInfoDTO.themeIdentifier, productId, colorId)
            if (oldEntity != null) {
                with(themeInfoDTO) {
                    oldEntity.animSHA256 = animSHA256
                    oldEntity.animSize = animSize ?: 0
                    oldEntity.animUploadTime = animUploadTime
                    oldEntity.animUrl = animUrl
                    oldEntity.darkAnimSHA256 = darkAnimSHA256
                    oldEntity.darkAnimSize = darkAnimSize ?: 0
                    oldEntity.darkAnimUploadTime = darkAnimUploadTime
                    oldEntity.darkAnimUrl = darkAnimUrl
                    oldEntity.darkPreviewAnim = darkPreviewAnim
                    oldEntity.darkPreviewAnimSHA256 = darkPreviewAnimSHA256
                    oldEntity.darkPreviewAnimSize = darkPreviewAnimSize ?: 0
                    // A missing server id is stored as "-1", and each missing numeric size
                    // defaults to 0.
                    oldEntity.id = id ?: "-1"

                    oldEntity.animStatic = animType ?: 0

                    oldEntity.previewAnim = previewAnim
                    oldEntity.previewAnimSHA256 = previewAnimSHA256
                    oldEntity.previewAnimSize = previewAnimSize ?: 0
                    oldEntity.previewDetailImgUrl = previewDetailImgUrl
                    oldEntity.previewListImgUrl = previewListImgUrl

                    // The title is kept as JSON of a Bundle keyed by language tag, so only this
                    // language is overwritten. Example: {"en":"A"} synced with tag "fr" and title
                    // "B" keeps both. An unparsable or absent value starts a fresh Bundle.
                    val titleBundle = JsonUtils.parseBundle(oldEntity.title) ?: Bundle()
                    titleBundle.putString(languageTag, title)
                    oldEntity.title = JsonUtils.toJson(titleBundle)
                    oldEntity.themeId = themeIdentifier

                    val summaryBundle = JsonUtils.parseBundle(oldEntity.summary) ?: Bundle()
                    summaryBundle.putString(languageTag, summary)
                    oldEntity.summary = JsonUtils.toJson(summaryBundle)

                    oldEntity.toneSHA256 = toneSHA256
                    oldEntity.toneSize = toneSize ?: 0
                    oldEntity.toneUploadTime = toneUploadTime
                    oldEntity.toneUrl = toneUrl
                    oldEntity.tonePreviewSHA256 = previewToneSHA256
                    oldEntity.tonePreviewSize = previewToneSize ?: 0
                    oldEntity.tonePreviewUrl = previewToneUrl

                    oldEntity.materialType = materialType ?: 0
                    oldEntity.publishStatus = publishStatus ?: 0
                    oldEntity.priority = priority ?: 0
                    oldEntity.tags = tags
                    oldEntity.cardZipUrl = cardZipUrl
                    oldEntity.cardZipSHA256 = cardZipSHA256
                    oldEntity.downloadCount = downloadCount ?: 0
                    oldEntity.activity = activity ?: false
                }
                // When dao is null, only the in-memory map changes.
                repository.dao?.update(oldEntity)
                repository.dressMap[key] = oldEntity
                Logger2.debug("ObtaTixRepository", "updateNewData key = $key priority = ${themeInfoDTO.priority}")
            } else {
                // New entities start with titles and summaries in the current language only.
                val obtaTixEntity = ObtaTixEntity().apply {
                    mColorId = colorId
                    mProductId = productId
                    
                    val titleBundle = Bundle()
                    titleBundle.putString(languageTag, themeInfoDTO.title)
                    title = JsonUtils.toJson(titleBundle)

                    val summaryBundle = Bundle()
                    summaryBundle.putString(languageTag, themeInfoDTO.summary)
                    summary = JsonUtils.toJson(summaryBundle)

                    animSHA256 = themeInfoDTO.animSHA256
                    animSize = themeInfoDTO.animSize ?: 0
                    animUploadTime = themeInfoDTO.animUploadTime
                    animUrl = themeInfoDTO.animUrl
                    darkAnimSHA256 = themeInfoDTO.darkAnimSHA256
                    darkAnimSize = themeInfoDTO.darkAnimSize ?: 0
                    darkAnimUploadTime = themeInfoDTO.darkAnimUploadTime
                    darkAnimUrl = themeInfoDTO.darkAnimUrl
                    darkPreviewAnim = themeInfoDTO.darkPreviewAnim
                    darkPreviewAnimSHA256 = themeInfoDTO.darkPreviewAnimSHA256
                    darkPreviewAnimSize = themeInfoDTO.darkPreviewAnimSize ?: 0
                    id = themeInfoDTO.id ?: "-1"

                    animStatic = themeInfoDTO.animType ?: 0

                    previewAnim = themeInfoDTO.previewAnim
                    previewAnimSHA256 = themeInfoDTO.previewAnimSHA256
                    previewAnimSize = themeInfoDTO.previewAnimSize ?: 0
                    previewDetailImgUrl = themeInfoDTO.previewDetailImgUrl
                    previewListImgUrl = themeInfoDTO.previewListImgUrl
                    themeId = themeInfoDTO.themeIdentifier

                    toneSHA256 = themeInfoDTO.toneSHA256
                    toneSize = themeInfoDTO.toneSize ?: 0
                    toneUploadTime = themeInfoDTO.toneUploadTime
                    toneUrl = themeInfoDTO.toneUrl
                    tonePreviewSHA256 = themeInfoDTO.previewToneSHA256
                    tonePreviewSize = themeInfoDTO.previewToneSize ?: 0
                    tonePreviewUrl = themeInfoDTO.previewToneUrl

                    materialType = themeInfoDTO.materialType ?: 0
                    publishStatus = themeInfoDTO.publishStatus ?: 0
                    priority = themeInfoDTO.priority ?: 0
                    tags = themeInfoDTO.tags
                    cardZipUrl = themeInfoDTO.cardZipUrl
                    cardZipSHA256 = themeInfoDTO.cardZipSHA256
                    downloadCount = themeInfoDTO.downloadCount ?: 0
                    activity = themeInfoDTO.activity ?: false
                }
                repository.dao?.insert(obtaTixEntity)
                repository.dressMap[key] = obtaTixEntity
                existHotDress = true
                Logger2.debug("ObtaTixRepository", "insertNewData key = $key priority = ${themeInfoDTO.priority}")
            }
        }
        
        val context = AppContext.context
        val toneKey = repository.buildToneKey(productId, colorId)
        // If the tone key is in the connected set, the flag is only ever turned on, and only after
        // an insert; otherwise it is always turned off.
        if (SolvoRiaHelper.getConnectedSet(context).contains(toneKey)) {
            if (existHotDress) {
                repository.setToneEnabled(productId, colorId, true)
            }
        } else {
            repository.setToneEnabled(productId, colorId, false)
        }
        
        if (Logger2.isDebugEnabled) {
            // Logs the full incoming list, including entries marked 4 that were filtered out
            // above.
            dtoList.forEach { dto ->
                Logger2.debug(
                    "ObtaTixRepository", "takeDownPersonalEntity theme = ${dto.themeIdentifier}, publish = ${dto.publishStatus}"
                )
            }
        }
        
        // 下架服务端已不存在的主题
        repository.dressMap.values.filter {
            // filter copies matches into a new list, so removing from dressMap inside forEach does
            // not alter the collection being iterated. Example: stored themes A and B, server
            // sends A only, so B is deleted.
            TextUtils.equals(this.productId, it.mProductId) && colorId == it.mColorId
        }.filter { entity ->
            val theme = dtoList.firstOrNull { theme ->
                TextUtils.equals(theme.themeIdentifier, entity.themeId)
            }
            theme == null || theme.publishStatus == 4
        }.forEach { entity ->
            val key = repository.buildKey(entity.themeId, entity.mProductId, entity.mColorId)
            Logger2.debug("ObtaTixRepository", "take down key = $key")
            repository.dressMap.remove(key)
            repository.dao?.delete(entity)
        }
        
        // This reads the current LiveData value; if none is set yet, no tone is selected and the
        // default "1" is assumed.
        val earphoneDTO = EarphoneRepository.getInstance().observeEarphone(address).value
        var selectToneTheme: String? = null
        if (earphoneDTO?.earTone != null) {
            // The first tone with isSelect == 1 is chosen, and its id is turned into a string for
            // comparison with themeIdentifier.
            selectToneTheme = earphoneDTO.earTone.firstOrNull { tone -> tone != null && tone.isSelect == 1 }?.id?.toString()
        }
        if (selectToneTheme == null) {
            selectToneTheme = "1"
        }
        val popTheme = repository.getPopTheme(address)
        Logger2.debug("ObtaTixRepository", "toneTheme = $selectToneTheme, popTheme = $popTheme")
        // Fall back to the default theme "1" when the selected tone or pop theme has been taken down
        dtoList.forEach { theme ->
            if (selectToneTheme != "1") {
                // The fallback fires only for a theme present in dtoList with status 4. A theme
                // absent from dtoList is deleted above but does not trigger this.
                if (theme.themeIdentifier == selectToneTheme) {
                    if (theme.publishStatus == 4) {
                        Logger2.debug("ObtaTixRepository", "recoveryDefaultTone ${Logger2.mask(address)}")
                        val toneDTO = ToneFileVerifyInformationDTO(1, 0, 0, "1")
                        // The upload runs asynchronously; onToneRecovered is called only on
                        // success, and failures go to ResultMapper's logger instead of
                        // propagating.
                        EarphoneRepository.getInstance().uploadToneFileAsync(address, toneDTO).thenAccept { result ->
                            Logger2.debug("ObtaTixRepository", "recoveryDefaultTone success")
                            repository.onToneRecovered(address)
                        }.exceptionally { throwable ->
                            ResultMapper.logSetDefaultToneError.apply(throwable) as Void?
                        }
                    }
                }
            }
            if (popTheme != "1") {
                if (theme.themeIdentifier == popTheme) {
                    if (theme.publishStatus == 4) {
                        repository.applyDress(address, "1", false, false)
                    }
                }
            }
        }

        Logger2.debug("ObtaTixRepository", "updateObtaTixInfo , productId = $productId, int = $colorId, size = ${dressData.size}")
        // Entries for other products or colours are kept, and the rebuilt entry is appended at the
        // end.
        val oldList = repository.obtaTixList.filterNot {
            it.color == colorId && TextUtils.equals(
                productId, it.productId
            )
        }
        val obtaTixDTO = ObtaTixDTO()
        obtaTixDTO.productId = productId
        obtaTixDTO.color = colorId
        // Built from dressData, so themes marked 4 never appear in the returned entry.
        val persons = dressData.map { theme ->
            ObtaTixDTO.ObtaTixData().apply {
                repository.fillDressData(this, theme, languageTag)
            }
        }
        obtaTixDTO.obtaTixData = persons
        // The list is replaced with a new one rather than mutated, so holders of the old list keep
        // its previous contents.
        repository.obtaTixList = oldList + obtaTixDTO
        return obtaTixDTO

    }
}
