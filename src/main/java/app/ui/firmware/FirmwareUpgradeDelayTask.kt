/*
 * Delayed callback. Unless the fragment's checkCompleted is set, it dismisses the loading dialog
 * and reports the firmware with the flag true; otherwise it only logs.
 */
package app.ui.firmware

import com.oplus.melody.model.repository.firmware.FirmwareDTO
import util.Logger2

/**
 * 延迟任务
 */
class FirmwareUpgradeDelayTask(
    private val fragment: FirmwareUpgradeFragment,
    private val firmwareDto: FirmwareDTO
) : () -> Unit {
    override fun invoke() {
        if (fragment.checkCompleted) {
            Logger2.debug("FirmwareUpgradeFragment", "user have canceled when invokeDelay content call")
        } else {
            fragment.loadingDialog?.dismiss()
            fragment.onFirmwareVersionFound(firmwareDto, true)
        }
    }
}
