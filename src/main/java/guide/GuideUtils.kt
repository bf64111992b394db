/*
 * Offers three checks keyed by an earphone address. Each check looks up the earphone in
 * EarphoneRepository and most also consult the product whitelist. Every check returns false at the
 * first condition that fails and logs why, so a false result never says which condition failed.
 * shouldShowTurnAutoSwitchOn and shouldShowObveToGuide read the same per-address preference flag,
 * so storing false under that key suppresses both.
 */
package guide

import autoswitch.AccountBondManager
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import app.startup.AppConfig
import app.helper.MelodyPreferences
import util.AppContext
import util.DeviceCheck
import util.Logger2
import app.zaldario.WhitelistRepository

object GuideUtils {

    /**
     * 判断多连接切换是否需要重启手机
     */
    @JvmStatic
    fun needsRebootForObveTo(address: String?): Boolean {
        // A null or empty address returns false before any repository lookup.
        if (address.isNullOrEmpty()) {
            Logger2.log(6, "GuideUtils", "isObveToSwitchNeedReboot address is null!")
            return false
        }
        val earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address)
        if (earphoneDTO == null) {
            Logger2.log(6, "GuideUtils", "isObveToSwitchNeedReboot earphoneDTO is null")
            return false
        }
        val earCapability = earphoneDTO.earCapability
        if (earCapability == null) {
            Logger2.log(6, "GuideUtils", "isObveToSwitchNeedReboot earCapability is null")
            return false
        }
        // A reboot is reported as needed exactly when the capability collection lacks 61186. A
        // missing address, earphone or capability list gives false instead.
        return !earCapability.contains(
            61186
        )
    }

    /**
     * 判断是否需要显示开启自动切换的弹窗
     */
    @JvmStatic
    fun shouldShowTurnAutoSwitchOn(address: String?): Boolean {
        if (address.isNullOrEmpty()) {
            Logger2.log(6, "GuideUtils", "willShowTurnAutoSwitchOn address is null!")
            return false
        }
        val applicationContext = AppContext.context
        val packageNames = DeviceCheck.packageNames
        // The check runs only inside the com.oplus.melody package; in any other package it returns
        // false.
        if ("com.oplus.melody" != applicationContext.getPackageName()) {
            return false
        }
        // Export-region builds never show the dialog.
        if (AppConfig.getInstance().isExportRegion()) {
            return false
        }
        // The key is the fixed prefix with the address appended and no separator. An address that
        // was never stored defaults to true, so the dialog is allowed until something writes
        // false.
        val shouldTurnAutoSwitch = MelodyPreferences.getSettingsPreferences()
            .getBoolean("should_show_turn_auto_switch_link_on_dialog$address", true)
        if (!shouldTurnAutoSwitch) {
            Logger2.debug(
                "GuideUtils",
                "willShowTurnAutoSwitchOn shouldShowTurnAutoSwitchLinkOnDialog is false"
            )
            return false
        }
        val earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address)
        if (earphoneDTO == null) {
            Logger2.log(6, "GuideUtils", "willShowTurnAutoSwitchOn earphoneDTO is null")
            return false
        }
        // Both conditions must hold to skip the dialog. An earphone with status 1 whose local
        // isAutoSwitchLink preference is false still goes on to the checks below.
        if (earphoneDTO.obveToSwitchStatus == 1
            && MelodyPreferences.isAutoSwitchLink(address)
        ) {
            Logger2.debug("GuideUtils", "willShowTurnAutoSwitchOn already opened!")
            return false
        }
        // The whitelist entry is looked up by product id and earphone name. A missing entry or one
        // without a function block ends the check with false.
        val config = WhitelistRepository.getInstance().getWhitelistByKey(
            earphoneDTO.productId,
            earphoneDTO.name
        )
        val function = config?.function
        if (function == null) {
            Logger2.log(6, "GuideUtils", "willShowTurnAutoSwitchOn config or function is null!")
            return false
        }
        if (!function.showTurnAutoSwitchOnDialog) {
            Logger2.debug(
                "GuideUtils",
                "willShowTurnAutoSwitchOn function showTurnAutoSwitchOnDialog is false!"
            )
            return false
        }
        val accountManager = AccountBondManager.getInstance()
        // Account binding is checked last, after all the cheaper local checks.
        if (!accountManager.hasBindToCurrentAccountByKey(address)) {
            Logger2.debug("GuideUtils", "willShowTurnAutoSwitchOn isMatchCurrentAccountBykey is false")
            return false
        }
        Logger2.debug("GuideUtils", "willShowTurnAutoSwitchOn return true!")
        return true
    }


    /**
     * Whether to offer the guide that turns on multi-device connection ("obveTo") for address:
     * the earphone is known, its product supports multi-device connection, the switch is not on
     * yet, and the guide was not turned down for this address before.
     */
    @JvmStatic
    fun shouldShowObveToGuide(address: String?): Boolean {
        if (address.isNullOrEmpty()) {
            Logger2.log(6, "GuideUtils", "shouldShowObveToGuide address is null!")
            return false
        }
        val earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address)
        if (earphoneDTO == null) {
            Logger2.log(6, "GuideUtils", "shouldShowObveToGuide earphoneDTO is null")
            return false
        }
        // Status 1 alone ends this check, unlike shouldShowTurnAutoSwitchOn, which also needs the
        // local preference.
        if (earphoneDTO.obveToSwitchStatus == 1) {
            Logger2.debug("GuideUtils", "shouldShowObveToGuide already opened!")
            return false
        }
        val function = WhitelistRepository.getInstance().getWhitelistByKey(
            earphoneDTO.productId,
            earphoneDTO.name
        )?.function
        // multiDevicesConnect must equal exactly 1; any other value, or no whitelist entry, counts
        // as unsupported.
        if (function == null || function.multiDevicesConnect != 1) {
            Logger2.debug("GuideUtils", "shouldShowObveToGuide multi connect not supported")
            return false
        }
        // The same per-address key as the auto-switch dialog: "Not now" stores false.
        return MelodyPreferences.getSettingsPreferences()
            .getBoolean("should_show_turn_auto_switch_link_on_dialog$address", true)
    }
}
