/*
 * Observer that passes each emitted firmware record, including null, to onFirmwareVersionFound
 * with the second flag false.
 */
package app.ui.firmware

import androidx.lifecycle.Observer

import com.oplus.melody.model.repository.firmware.FirmwareDTO

class FirmwareDownloadHandler(
    private val fragment: FirmwareUpgradeFragment
) : Observer<FirmwareDTO?> {
    override fun onChanged(firmwareDTO: FirmwareDTO?) {
        fragment.onFirmwareVersionFound(firmwareDTO, false)
    }
}
