/*
 * Builds tracking events about the connected earbuds and hands them off for sending without
 * blocking the caller. Each earbuds method first checks its inputs, returning with a warning log
 * when the earbuds id is empty or TrackUtils rejects the id and address pair, then calls
 * trackEvent with a block that fills a TrackEvent and commits it. The block runs later on the
 * common ForkJoinPool, so field values are gathered there, not on the calling thread. Most events
 * end with the same tail: earbuds id, the address passed through TrackUtils.sha256, device model,
 * OS version and app version.
 */
package app.track

import android.text.TextUtils
import android.util.Log
import app.tracking.TrackUtils
import tracking.DressFileType
import tracking.DialogType
import tracking.DiscoveryAction2
import app.event.TrackEvent
import util.DeviceCheck
import util.Logger2
import java.util.concurrent.ForkJoinPool

/**
 * 应用埋点事件
 */
object AppTrackHelper {

    /**
     * Creates the event with its name and a fixed second argument shared by every event here, then
     * queues the block and returns at once. trackEvent never commits anything itself, so each
     * block has to call commit as its last step, after all of its puts.
     */
    @JvmStatic
    fun trackEvent(event: String, block: (TrackEvent) -> Unit) {
        val trackEvent = TrackEvent(event, "10610001")
        // Because the work is deferred, the DeviceCheck lookups and TrackUtils.sha256 calls inside
        // a block run on a pool thread, two events queued in order may commit in either order, and
        // an exception thrown in a block does not reach the caller.
        ForkJoinPool.commonPool().execute { block(trackEvent) }
    }

    //< 启动埋点 管家app:melody_app_launch
    @JvmStatic
    fun trackAppLaunch(
        earbudsId: String?,
        earbudsAddress: String?,
        appVersion: String?,
        enterFrom: String?
    ) {
        // Guard shared by the earbuds events: a null or empty earbudsId, or a pair that
        // TrackUtils.isValidEarphoneAddress rejects, logs a warning and queues nothing. The check
        // runs on the caller's thread, before any work is handed to the pool.
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackAppLaunch, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_app_launch") {
            // Logs the raw enterFrom on the pool thread before it is mapped.
            Logger2.d("TrackUtils", "getEnterType: $enterFrom", null)
            // 根据来源确定入口类型
            val enterType = when (enterFrom) {
                "DiscoveryDialogActivity" -> 1
                "android-app://com.oplus.wirelesssettings" -> 2
                "android-app://com.heytap.mydevices" -> 3
                "android-app://com.heytap.headset" -> 4
                else -> 0
            }
            // entry_type is 1 to 4 for the four recognised sources and 0 for anything else,
            // including a null enterFrom; for example "DiscoveryDialogActivity" gives 1.
            it.put("entry_type", enterType)
            it.put("earbuds_id", earbudsId)
            // Only the result of TrackUtils.sha256 on the address is put, under earbuds_addr_id;
            // earbudsAddress itself is never added to any event.
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            // earbuds_version carries the appVersion argument, while app_version below comes from
            // DeviceCheck, so the two fields can differ.
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 停留时长埋点 管家app:melody_app_stay_time
    @JvmStatic
    fun trackAppStayTime(
        earbudsId: String?,
        earbudsAddress: String?,
        appVersion: String?,
        stayTime: Long,
        wearTime: Long
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackAppStayTime, someone is null, earbudsId: $earbudsId")
            return
        }
        // stay_time and wear_time are each sent only when positive: with stayTime 0 and wearTime
        // 1200 the event holds wear_time alone, and with both at 0 neither field appears.
        trackEvent("melody_app_stay_time") {
            if (stayTime > 0) { // 有效值
                it.put("stay_time", stayTime)
            }
            if (wearTime > 0) {
                it.put("wear_time", wearTime)
            }
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 控制教程埋点 管家app:melody_control_guide
    @JvmStatic
    fun trackWelleVel(
        earbudsId: String?,
        earbudsAddress: String?,
        entryType: Int,
        expStage: Int
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackWelleVel, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_control_guide") {
            // entryType and expStage are sent as given with no zero check, and unlike the launch
            // event this one carries no earbuds_version field.
            it.put("entry_type", entryType)
            it.put("exp_stage", expStage)
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 耳音个性化埋点 管家app:melody_personal_theme
    @JvmStatic
    fun trackPersonalTheme(
        earbudsId: String?,
        earbudsAddress: String?,
        themeId: String,
        clickType: Int,
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackPersonalTheme, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_personal_theme") {
            // themeId goes in as given; trackCustomPersonalTheme sends the same event name with
            // theme_id fixed at "0".
            it.put("theme_id", themeId)
            it.put("click_type", clickType)
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 自定义个性化埋点 管家app:melody_personal_theme
    @JvmStatic
    fun trackCustomPersonalTheme(
        earbudsId: String?,
        earbudsAddress: String?,
        clickType: Int,
        customThemeType: DressFileType?,
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackCustomPersonalTheme, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_personal_theme") {
            // This method shares the event name melody_personal_theme with trackPersonalTheme;
            // here theme_id is always "0", and custom_theme_type is a field that only this method
            // adds.
            it.put("theme_id", "0")
            it.put("click_type", clickType)
            // A null type is sent as DressFileType.NONE, so the field is never missing.
            it.put("custom_theme_type", customThemeType ?: DressFileType.NONE)
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 发现设备弹窗交互方式埋点 管家app:melody_discovery_dialog_action
    @JvmStatic
    fun trackDiscoveryDialogAction(
        earbudsId: String?,
        earbudsAddress: String?,
        appVersion: String?,
        dialogType: DialogType,
        userAction: DiscoveryAction2,
        isYourDevice: Boolean,
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackDiscoveryDialogAction, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_discovery_dialog_action") {
            // dialogType and userAction contribute their value property, and isYourDevice is
            // flattened to 1 for true and 0 for false.
            it.put("dialog_type", dialogType.value)
            it.put("user_action", userAction.value)
            it.put("is_your_device", if (isYourDevice) 1 else 0)
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 连接耳机特定指令 管家app:melody_le_connect_spp
    @JvmStatic
    fun trackLeConnectSpp(
        earbudsId: String?, earbudsAddress: String?,
        appVersion: String?, funType: Int, statusValue: Int, resultValue: Int
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackLeConnectSpp, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_le_connect_spp") {
            // funType, statusValue and resultValue are sent unchanged, zero included.
            it.put("fun_type", funType)
            it.put("status_value", statusValue)
            it.put("result_value", resultValue)
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 蓝牙设置页功能点击 管家app:melody_fun_click
    @JvmStatic
    fun trackFunClick(
        earbudsId: String?, earbudsAddress: String?,
        appVersion: String?, funType: Int, statusValue: String
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackFunClick, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_fun_click") {
            it.put("fun_type", funType)
            // status_value is left out when statusValue is empty, so such a click sends fun_type
            // plus the common fields only.
            if (!TextUtils.isEmpty(statusValue)) {
                it.put("status_value", statusValue)
            }
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 音效调节设置 管家app:melody_fun_equalizer
    @JvmStatic
    fun trackFunEqualizer(
        earbudsId: String?, earbudsAddress: String?,
        appVersion: String?, settingValue: Int, count: Int, eqFreq: String
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackFunEqualizer, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_fun_equalizer") {
            // setting_value is always sent; count only when above 0 and eq_freq only when
            // non-empty, so a call with count 0 and an empty eqFreq yields setting_value and the
            // common fields alone.
            it.put("setting_value", settingValue)
            if (count > 0) {
                it.put("count", count)
            }
            if (!TextUtils.isEmpty(eqFreq)) {
                it.put("eq_freq", eqFreq)
            }
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 耳塞功能触发设置 管家app:melody_fun_ear_control
    @JvmStatic
    fun trackFunZaldaRio(
        earbudsId: String?, earbudsAddress: String?,
        appVersion: String?, earStatusType: Int, clickType: Int, settingValue: String?
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackFunZaldaRio, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_fun_ear_control") {
            it.put("ear_status_type", earStatusType)
            it.put("click_type", clickType)
            // settingValue is nullable and is put with no null or empty check.
            it.put("setting_value", settingValue)
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 查找耳机 管家app:melody_fun_find_earbuds
    @JvmStatic
    fun trackFunFindEarbuds(earbudsId: String?, earbudsAddress: String?, appVersion: String?, findType: Int) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackFunFindEarbuds, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_fun_find_earbuds") {
            it.put("find_type", findType)
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 佩戴贴合度检测 管家app:melody_fun_fit_detect
    @JvmStatic
    fun trackFunFitDetect(earbudsId: String?, earbudsAddress: String?, appVersion: String?, detectResult: String) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackFunFitDetect, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_fun_fit_detect") {
            // detectResult lands under result_value, the same key that trackLeConnectSpp and
            // trackDownloadRes use for their results.
            it.put("result_value", detectResult)
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 耳机小贴士 管家app:melody_headset_tip
    @JvmStatic
    fun trackHeadsetTip(
        earbudsId: String?, earbudsAddress: String?, appVersion: String?, tipType: Int, tipStyle: Int
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackHeadsetTip, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_headset_tip") {
            // tipType and tipStyle are both sent as given, with no zero check.
            it.put("tip_type", tipType)
            it.put("tip_style", tipStyle)
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 发现设备弹窗集中事件 管家app:melody_discover_dialog
    @JvmStatic
    fun trackDiscoverDialog(
        earbudsId: String?, earbudsAddress: String?, stateType: Int, stateValue: String?,
        rssi: Int, adjustRssi: Int, avgRssi: Int, gestureType: Int, gestureOffset: Int
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackDiscoverDialog, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_discover_dialog") {
            // state_value is put even when null. The signal fields depend on rssi alone, so rssi
            // -60 with adjustRssi 0 still sends all five, while rssi 0 drops them whatever the
            // others hold. This event has no earbuds_version.
            it.put("state_type", stateType)
            it.put("state_value", stateValue)
            // The five signal fields go together: all are sent only when rssi is non-zero,
            // otherwise none.
            if (rssi != 0) {
                it.put("rssi", rssi)
                it.put("adjust_rssi", adjustRssi)
                it.put("avg_rssi", avgRssi)
                it.put("gesture_type", gestureType)
                it.put("gesture_offset", gestureOffset)
            }
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 固件升级 管家app:melody_firmware_ota
    @JvmStatic
    @JvmOverloads
    fun trackFirmwareOta(
        earbudsId: String?, earbudsAddress: String?, appVersion: String?, entryType: Int,
        otaState: Int, otaVersion: String = ""
    ) {
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddress)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "trackFirmwareOta, someone is null, earbudsId: $earbudsId")
            return
        }
        trackEvent("melody_firmware_ota") {
            // entry_type is dropped when entryType is 0 and ota_version when otaVersion is empty;
            // through @JvmOverloads a Java call that omits otaVersion gets the empty default and
            // so sends no ota_version.
            if (entryType != 0) {
                it.put("entry_type", entryType)
            }
            it.put("ota_state", otaState)
            if (!TextUtils.isEmpty(otaVersion)) {
                it.put("ota_version", otaVersion)
            }
            it.put("earbuds_id", earbudsId)
            it.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddress))
            it.put("earbuds_version", appVersion)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 资源下载 管家app:melody_download_res
    @JvmStatic
    fun trackDownloadRes(resultValue: String?, resSize: Long, downloadTime: Long) {
        // The whole event is skipped in the export flavor. There is no earbuds guard because this
        // event carries no earbuds fields, only the result, size, time and device tail.
        if (TrackUtils.isExportFlavor) {
            return
        }
        trackEvent("melody_download_res") {
            it.put("result_value", resultValue)
            it.put("res_size", resSize)
            it.put("download_time", downloadTime)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 错误信息 管家app:melody_error_msg
    @JvmStatic
    fun trackErrorMsg(errorType: Int, errorMsg: String?) {
        // Same flavor check as trackDownloadRes; errorMsg is put even when null.
        if (TrackUtils.isExportFlavor) {
            return
        }
        trackEvent("melody_error_msg") {
            it.put("error_type", errorType)
            it.put("error_msg", errorMsg)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }

    //< 设备信息上报 (固件版本 8、设备名 9、产品 id 6、颜色 7)
    /**
     * One piece of device information, sent as its type, a count and the value. Callers gate each
     * group on its own consent (MelodyPreferences.isVersionTrackEnabled / isProductTrackEnabled).
     * An empty value is dropped, since there is nothing to count.
     */
    @JvmStatic
    fun report(infoType: Int, count: Int, value: String?) {
        if (TextUtils.isEmpty(value)) {
            Logger2.log(Log.WARN, "AppTrackHelper", "report, value is empty, infoType: $infoType")
            return
        }
        // Unlike trackDownloadRes and trackErrorMsg this makes no flavor check; infoType and count
        // pass through unchanged, and the event has no earbuds fields.
        trackEvent("melody_device_info") {
            it.put("info_type", infoType)
            it.put("count", count)
            it.put("info_value", value)
            it.put("device_id", TrackUtils.deviceModel)
            it.put("os_version", DeviceCheck.getOsVersion())
            it.put("app_version", DeviceCheck.getAppVersion())
            it.commit()
        }
    }
}
