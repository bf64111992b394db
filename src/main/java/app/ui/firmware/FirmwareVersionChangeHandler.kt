/*
 * Reacts to each EarphoneStatus update for the firmware upgrade screen by writing state back into
 * the fragment. On a change to connected, it clears the pending firmware and the initialized flag.
 * On a change to disconnected during state 2 or 3, it intercepts messages for the address and
 * shows an error. While the fragment is not initialized and the device is connected, it refreshes
 * the current-version text, then either marks the upgrade finished or announces the latest
 * firmware again.
 */
package app.ui.firmware

import android.text.TextUtils
import android.view.View
import com.coloros.oppopods.R
import androidx.lifecycle.Observer
import zalledor.EarphoneStatus
import firmware.FirmwareStatus
import firmware.FirmwareUpgradeManager
import util.Logger2

/**
 * 固件版本变化处理器
 */
class FirmwareVersionChangeHandler(
    private val fragment: FirmwareUpgradeFragment
) : Observer<EarphoneStatus> {

    override fun onChanged(device: EarphoneStatus) {
        if (Logger2.isDebug) Logger2.debug("FirmwareUpgradeFragment", "onDeviceVersionChanged, $device")

        val oldDevice = fragment.device
        fragment.device = device
        fragment.autoUpgradeSwitch.setChecked(device.isOtaAutoCheckOn())
        // A null previous device counts as a change, so the first update always takes one of the
        // two branches.
        if (oldDevice == null || oldDevice.isConnected() != device.isConnected()) {
            if (device.isConnected()) {
                fragment.pendingFirmware = null //连接成功
                fragment.mInitialized = false
                resetTips()
            } else {
                if (fragment.upgradeState == 2 || fragment.upgradeState == 3) {
                    fragment.viewModel?.interceptMessage(fragment.macAddress!!)
                    fragment.showErrorTipsById(R.string.melody_common_firmware_upgrade_custom_error)
                }
                fragment.clearKeepScreenOnFlag()
            }
        }
        if (!fragment.mInitialized && device.isConnected()) {
            var newVersion = fragment.getCurrentVersion(device)
            if (!TextUtils.isEmpty(newVersion)) {
                if (fragment.showNewVersion == true){
                    // In state 5, a non-empty displayed target version replaces the version the
                    // device reports.
                    if (fragment.upgradeState == 5 && !TextUtils.isEmpty(fragment.displayedVersion)) {
                        newVersion = fragment.displayedVersion
                    }
                    fragment.currentVersionText.text = fragment.getString(R.string.melody_common_firmware_current_version_summary, newVersion)
                }else{
                    fragment.currentVersionText.text = newVersion
                }
            }

            var upgradeFinish = false
            val status = fragment.viewModel?.getUpgradeStateLiveData(device.macAddress)?.value
            // Finish is checked only when the stored state has finish status 0 and state code
            // 1048584; the manager's upgrade state must then be 0.
            if (status != null && status.mUpgradeFinishStatus == 0 && status.mUpgradeState == 1048584) {
                if (fragment.viewModel != null) {
                    val macAddress = device.macAddress
                    val upgradeType = FirmwareUpgradeManager.getInstance().getUpgradeState(macAddress)
                    Logger2.debug("FirmWareUpgradeViewModel", StringBuilder().append("getUpgradeType ").append(upgradeType).append(' ').append(Logger2.maskAddress(macAddress)).toString())
                    upgradeFinish = upgradeType == 0
                }
            }
            Logger2.debug("FirmwareUpgradeFragment", "onDeviceVersionChanged: mState=${fragment.upgradeState} mTargetVersionStr=${fragment.displayedVersion}, upgradeFinished=${upgradeFinish}".toString())

            if (fragment.upgradeState == 5 || upgradeFinish) {
                fragment.setCurrentState(0)
                fragment.showNoNewVersion(fragment.latestFirmware, false)
            } else if (device.isVersionReceived && fragment.latestFirmware != null && fragment.latestFirmware != fragment.pendingFirmware) {
                fragment.onFirmwareVersionFound(fragment.latestFirmware, false)
            }
        }
    }

    private fun resetTips() {
        Logger2.debug("FirmwareUpgradeFragment", "resetTips")
        // Hides the tip only while it shows the disconnect error text, so other tips stay visible.
        if (TextUtils.equals(fragment.versionTipsText.text, fragment.getString(R.string.melody_common_firmware_upgrade_custom_error))) {
            fragment.versionTipsText.visibility = View.GONE
        }
    }
}
