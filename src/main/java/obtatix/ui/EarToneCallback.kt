/*
 * Takes the earphone's ear tone list, stores a field-by-field copy on PersonalDressActivity and
 * publishes a map of the tones by id only when that copy differs from the list stored earlier.
 */
package obtatix.ui

import app.livedata.postValueSafely
import app.preference.UnsupportedModifyListener
import com.oplus.melody.model.repository.earphone.EarToneDTO
import com.oplus.melody.model.repository.earphone.EarphoneDTO
import com.oplus.melody.ui.component.detail.dress.PersonalDressActivity
import kotlin.jvm.internal.Lambda

class EarToneCallback(
    private val activity: PersonalDressActivity
) : Lambda<Unit>(1), (EarphoneDTO) -> Unit {

    override fun invoke(earphoneDTO: EarphoneDTO) {
        val earTone = earphoneDTO.earTone
        UnsupportedModifyListener.logList("getEarTones ", earTone, "PersonalDressActivity")
        // Copies are kept so later changes can be compared against the previous state
        val list = ArrayList<EarToneDTO>()
        for (dto in earTone) {
            val copy = EarToneDTO()
            copy.isValid = dto.isValid
            copy.name = dto.name
            copy.crc = dto.crc
            copy.id = dto.id
            copy.isSelect = dto.isSelect
            list.add(copy)
        }
        // An unchanged list posts nothing, so observers of earToneMapLiveData only see new values.
        if (activity.mEarToneList != list) {
            activity.mEarToneList = list
            // Built from the original DTOs, not the copies; with duplicate ids the last tone wins,
            // e.g. two tones with id 3 leave a single "3" entry.
            val earToneMap = earTone.associateBy { it.id.toString() }
            activity.mViewModel.earToneMapLiveData.postValueSafely(earToneMap)
        }
    }
}
