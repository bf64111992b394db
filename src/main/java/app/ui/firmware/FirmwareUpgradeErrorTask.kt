package app.ui.firmware

import com.coloros.oppopods.R

/**
 * 错误处理任务
 */
class FirmwareUpgradeErrorTask(
    private val fragment: FirmwareUpgradeFragment
) : () -> Unit {
    override fun invoke() {
        // The error tip is shown only when isAdded() returns true.
        if (fragment.isAdded) {
            fragment.loadingDialog?.dismiss()
            fragment.showErrorTipsById(R.string.melody_common_firmware_upgrade_request_error)
        }
    }
}
