/*
 * View model that looks up the earphone record for a MAC address in the earphone repository,
 * passing on its nullable result.
 */
package app.earphone

import com.oplus.melody.model.repository.earphone.EarphoneDTO
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import ui.base.BaseViewModel

class EarphoneLookup : BaseViewModel() {

    fun getEarphone(macAddress: String): EarphoneDTO? =
        EarphoneRepository.getInstance().getEarphoneByAddress(macAddress)
}
