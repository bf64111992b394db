package app.ui.firmware

import com.oplus.melody.model.repository.firmware.FirmwareDTO

class FirmwareDownloadHandler(
    private val fragment: FirmwareUpgradeFragment
) : (FirmwareDTO?) -> Unit {
    /**
     * Passes the DTO through, possibly null, with the flag false.
     */
    override operator fun invoke(firmwareDTO: FirmwareDTO?) {
        fragment.onFirmwareVersionFound(firmwareDTO, false)
    }
}
