/*
 * Runs a firmware-upgrade screen for one earphone, whose address, name and product id come from
 * the fragment arguments. onViewCreated binds the views and subscribes to earphone status,
 * firmware query, download progress and upgrade-state live data. The action button routes by its
 * current text to a version check, a download confirmation or a retry. checkFirmware asks
 * FirmwareUpgradeManager for firmware info and, after a check display of at least 1.5 s, passes
 * the result to onFirmwareVersionFound, which compares versions and shows either the new version
 * or the already-latest state. Nearly every method reads the shared integer upgradeState. Pending
 * handler posts are cleared on destroy, and the lifecycle hooks switch the manager's upgrade flag,
 * start a foreground service and disconnect SPP.
 */
package app.ui.firmware

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.airbnb.lottie.LottieAnimationView
import com.coloros.oppopods.R
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import com.garberex.appcompat.cardlist.COUICardListHelper
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress
import com.oplus.melody.alive.component.health.module.CallbackConsumer
import com.oplus.melody.component.discovery.DialogKeyListener
import com.oplus.melody.model.repository.earphone.DeviceVersionDTO
import com.oplus.melody.model.repository.earphone.EarphoneDTO
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.FirmwareUpgradeActivity
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.repository.firmware.FirmwareDTO
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.FirmwareUpgradeDeamonService
import com.oplus.melody.ui.widget.MelodySwitchPreference

import app.util.ByteArrays

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ForkJoinPool

import capsule.ActionRunnable
import app.wellevel.DialogActionListener
import app.detail2.DispatchFunction
import app.zaldario.WhitelistRepository
import app.event.EarphoneMapper
import app.helper.MelodyPreferences
import app.helper.OperatorClickGuard
import app.listener.CheckedChangeHandler2
import app.listener.DialogClickListener
import app.livedata.FutureWrapper
import app.livedata.MelodyException
import app.livedata.MelodyThreads
import app.livedata.mapOnMainThread
import app.wellevel.TaskRunnable
import app.tracking.TrackUtils
import app.track.AppTrackHelper
import app.bluetooth.receiver2.DeviceActionTask
import zalledor.EarphoneStatus
import firmware.CallbackHandler
import firmware.FirmwareUpgradeManager
import app.util.BitUtils
import renmezo.filter.RenmeZoSppConnector
import ui.base.BaseBluetoothFragment
import ge.ActivityLauncher
import ge.ProgressTipsController
import ge.ScrollPanel
import util.AppContext
import util.EarphoneUtils
import util.LayoutUtils
import util.Logger2
import util.PermissionUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import java.util.function.Consumer
import androidx.lifecycle.ViewModelProvider

/**
 * Handles clicks from the action button, the animation view and the title, but onClick acts only
 * on the action button.
 */
class FirmwareUpgradeFragment : BaseBluetoothFragment(), View.OnClickListener {
    /**
     * Hidden in onViewCreated when running in the host package checked by name;
     * downloadOrUpgradeContinue offers the auto-update dialog only while this card is visible.
     */
    lateinit var autoSwitchCard: COUICardListSelectedItemLayout
    lateinit var autoUpgradeSwitch: MelodySwitchPreference
    var mInitialized: Boolean = false
    lateinit var attentionCard: COUICardListSelectedItemLayout

    companion object {
        const val NO_FLAG = 0
    }

    // 待升级固件信息
    var pendingFirmware: FirmwareDTO? = null

    // 最近一次查询到的固件信息
    var latestFirmware: FirmwareDTO? = null

    // 是否查询到新版本
    var showNewVersion: Boolean? = null
    /**
     * Read from the arguments; used for the whitelist lookup and, in showUpgradeError, to choose
     * the message for status 1.
     */
    var deviceName: String? = null

    // 发现新版本时显示的版本字符串
    var displayedVersion: String? = null

    /**
     * Values set or tested here: 0 (no newer version or reset), 2 (download or upgrade started), 3
     * (treated like 2), 4 (error) and 5 (errors leave the button alone). onFirmwareVersionFound
     * ignores results in states 2 and 3, and a retry goes to checkFirmware only below 2.
     */
    var upgradeState = 0

    var productId: String? = null

    /**
     * The check-progress dialog from checkFirmware; showNoNewVersion and RequestErrorTimeout
     * dismiss it.
     */
    var loadingDialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * Stays null until onViewCreated runs past the address check; while it is null, checkFirmware
     * sends no request but still shows its dialog.
     */
    var viewModel: FirmwareUpgradeViewModel? = null

    var macAddress: String? = null
    /**
     * Default minimum battery percentage, replaced by the whitelist's minOtaBattery when present;
     * shown in the attention text and in the low-battery error.
     */
    var minBattery = 30

    /**
     * Reset to false at each check start and read by both timeout classes, which do nothing once
     * it is true.
     */
    var checkCompleted = false

    lateinit var animView: LottieAnimationView

    lateinit var newVersionText: TextView

    lateinit var currentVersionText: TextView

    lateinit var upgradeTitleText: TextView

    lateinit var upgradeDescribeText: TextView

    lateinit var actionButton: Button

    lateinit var versionTipsText: TextView

    lateinit var upgradeProgress: COUIInstallLoadProgress

    /**
     * Created on the main looper in onViewCreated; until then runAfterDelay drops its action
     * silently because the calls go through ?.
     */
    var mHandler: Handler? = null

    /**
     * Start of the current check, or of the current download, for the 1.5 s minimum-display delay.
     */
    @JvmField var checkStartTime = 0L

    lateinit var describeCard: COUICardListSelectedItemLayout

    /**
     * Latest earphone status; every method that acts on the device returns early while this is
     * null.
     */
    @JvmField var device: EarphoneStatus? = null
    /**
     * One-shot flag, so an auto_firmware_update launch clicks the action button at most once.
     */
    var autoTriggerPending = true

    lateinit var rootView: View
    lateinit var dividerLine: View

    /**
     * Returns null when no address is known or the view model has not been created.
     */
    fun getConnectionType(): Int? {
        val address = macAddress ?: return null
        return viewModel?.getConnectMode(address)
    }

    /**
     * Acts only when running in the host package checked by name, and posts the work to the main
     * thread.
     */
    fun addKeepScreenOnFlag() {
        val context = requireContext()
        if ("com.heytap.headset" == context.packageName) {
            Logger2.debug("FirmwareUpgradeFragment", "addKeepScreenOnFlag")
            MelodyThreads.runOnMainThread(TaskRunnable(this, 8))
        }
    }

    /**
     * Counterpart of addKeepScreenOnFlag with the same package check; called from
     * showUpgradeError.
     */
    fun clearKeepScreenOnFlag() {
        val context = requireContext()
        if ("com.heytap.headset" == context.packageName) {
            Logger2.debug("FirmwareUpgradeFragment", "clearKeepScreenOnFlag")
            MelodyThreads.runOnMainThread(ActionRunnable(this, 4))
        }
    }

    /**
     * Picks the version list the connection itself reports and falls back to the other list. For
     * example, an SPP connection with an empty device list uses the headset list, and
     * EarCapabilityUtils then extracts the main device's version for this address.
     */
    fun getCurrentVersion(earphone: EarphoneStatus?): String? {
        if (earphone == null) {
            return null
        }
        val isSppConnection = earphone.getIsSpp()
        // Over SPP the earphone reports its own version list; otherwise the headset list is used,
        // falling back to the other list when the preferred one is empty.
        val preferred = if (isSppConnection) earphone.deviceVersionList else earphone.headsetVersionList
        val versions = if (preferred.isNullOrEmpty()) {
            if (isSppConnection) earphone.headsetVersionList else earphone.deviceVersionList
        } else {
            preferred
        }
        return EarCapabilityUtils.getMainDeviceVersion(earphone.macAddress, versions)
    }

    // 距 startTime 不足 minDelay 时延后执行，保证检查提示至少显示 minDelay
    fun runAfterDelay(startTime: Long, minDelay: Long, action: () -> Unit) {
        // Example: a check started 1000 ms ago with minDelay 1500 posts the action 500 ms later,
        // while 2000 ms elapsed posts it at once. Either way the action runs on the main looper.
        val elapsed = SystemClock.elapsedRealtime() - startTime
        if (elapsed < minDelay) {
            mHandler?.postDelayed({ action() }, minDelay - elapsed)
        } else {
            mHandler?.post { action() }
        }
    }

    /**
     * Decides what the screen shows after a firmware query. Missing versions, an equal version and
     * an older version lead to showNoNewVersion in state 0 after the minimum delay; only a
     * strictly newer version is displayed and stored as pendingFirmware for the download path.
     */
    fun onFirmwareVersionFound(firmware: FirmwareDTO?, showTips: Boolean) {
        if (firmware == null) {
            Logger2.debug("FirmwareUpgradeFragment", "onFirmwareVersionFound, IGNORE null")
            return
        }
        if (Logger2.isDebug) {
            Logger2.debug("FirmwareUpgradeFragment", "onFirmwareVersionFound, $firmware")
        }
        // Stored before the state and connection checks, so even ignored results remain the latest
        // known firmware.
        latestFirmware = firmware

        // In states 2 and 3 a download or upgrade is under way, so a late query result must not
        // replace the progress UI.
        if (upgradeState == 3 || upgradeState == 2) {
            Logger2.log(5, "FirmwareUpgradeFragment", "onFirmwareVersionFound, IGNORE mState=$upgradeState")
            return
        }

        val earphone = device ?: return
        if (!earphone.isConnected()) {
            Logger2.log(5, "FirmwareUpgradeFragment", "onFirmwareVersionFound, IGNORE disconnected")
            return
        }

        // In state 5 with a version already displayed, that displayed string is used as the old
        // version instead of the earphone's reported one.
        val oldVersion =
            if (upgradeState == 5 && !TextUtils.isEmpty(displayedVersion)) displayedVersion else getCurrentVersion(earphone)
        // Always taken from deviceVersionList, unlike oldVersion, which follows the SPP choice in
        // getCurrentVersion; the version comparisons use this value.
        val softwareVersion =
            EarCapabilityUtils.getMainDeviceVersion(earphone.macAddress, earphone.deviceVersionList)
        val sb = StringBuilder()
        // Pads the server version to three digits: "7" becomes "007", "123" stays "123", and a
        // null or non-numeric value becomes "000".
        val newVersion = String.format(Locale.ENGLISH, "%03d", firmware.softwareVersion?.toIntOrNull() ?: 0)
        Logger2.debug(
            "FirmwareUpgradeFragment",
            "onFirmwareVersionFound: oldVersion=" + oldVersion + ", newVersion=" + newVersion + ", softwareVersion=" + softwareVersion + ", showTips=" + showTips
        )

        // Passing null hides the description card, since there is no trustworthy firmware to
        // describe.
        if (oldVersion.isNullOrEmpty() || newVersion.isEmpty() || softwareVersion.isNullOrEmpty()) {
            Logger2.debug("FirmwareUpgradeFragment", "onFirmwareNewVersionFound versionStr is null , showCheckNoNewVersion.")
            displayedVersion = null
            setCurrentState(0)
            runAfterDelay(checkStartTime, 1500L) {
                showNoNewVersion(null, showTips)
            }
            return
        }

        // State 5 with a displayed version is handled like an equal version, and the firmware is
        // passed on so its update info still fills the description card.
        if ((upgradeState == 5 && !TextUtils.isEmpty(displayedVersion)) || ByteArrays.compareVersions(
                newVersion,
                softwareVersion
            ) == 0
        ) {
            Logger2.debug("FirmwareUpgradeFragment", "onFirmwareNewVersionFound version is equals current version.")
            displayedVersion = null
            setCurrentState(0)
            runAfterDelay(checkStartTime, 1500L) {
                showNoNewVersion(
                    firmware,
                    showTips
                )
            }
            return
        }
        // A server version older than the device's one is also reported as no new version, without
        // a description.
        if (ByteArrays.compareVersions(
                newVersion,
                softwareVersion
            ) < 0
        ) {
            Logger2.debug("FirmwareUpgradeFragment", "onFirmwareNewVersionFound new version is less than current version.")
            displayedVersion = null
            setCurrentState(0)
            runAfterDelay(checkStartTime, 1500L) {
                showNoNewVersion(null, showTips)
            }
            return
        }
        // For devices other than single ones, the display string becomes
        // new.new.third-part-of-old; for example old "010.010.5" and new "012" give "012.012.5".
        val versionParts = oldVersion?.split(Regex("\\."))
        if (EarphoneUtils.isSingleDevice(earphone.earphoneType)) {
            sb.append(EarCapabilityUtils.formatVersionByName(newVersion))
        } else {
            sb.append(newVersion)
            sb.append(".")
            sb.append(newVersion)
            sb.append(".")
            sb.append(versionParts?.get(2))
        }
        val newVersString = sb.toString()
        // Views may only be touched while the fragment is attached; when it is not, the version is
        // neither displayed nor stored in pendingFirmware.
        if (newVersString.isNotEmpty() && isAdded) {
            Logger2.debug(
                "FirmwareUpgradeFragment",
                "displayNewVersion $newVersString mShowNewVersion=$showNewVersion"
            )
            displayedVersion = newVersString
            pendingFirmware = firmware

            setUpgradeTitle(getString(R.string.melody_common_firmware_find_new_version_title))
            newVersionText.text = newVersString
            currentVersionText.text =
                getString(R.string.melody_common_firmware_current_version_summary, oldVersion)
            setUpgradeDescribe(firmware.updateInfo)
            // Keeps a "retry" label so that the next click still goes through the retry branch of
            // onClick.
            if (!TextUtils.equals(actionButton.text, getString(R.string.melody_common_retry))) {
                actionButton.text =
                    getString(R.string.melody_common_firmware_download_and_upgrade)
            }
            newVersionText.visibility = View.VISIBLE
            actionButton.visibility = View.VISIBLE
            upgradeProgress.visibility = View.INVISIBLE
            versionTipsText.visibility = View.GONE

            device?.let {
                AppTrackHelper.trackFirmwareOta(
                    it.productId,
                    it.macAddress,
                    getCurrentVersion(it),
                    2,
                    2
                )
            }
            // The attention card reveal and the find-new animation play once per switch into the
            // new-version state; showNoNewVersion sets the flag back to false.
            if (showNewVersion != true) {
                showNewVersion = true

                attentionCard.visibility = View.VISIBLE
                attentionCard.post(TaskRunnable(attentionCard, 1))
                animView.setAnimation(R.raw.melody_ui_firmware_upgrade_find_new_lottie)
                animView.repeatCount = 0
                // Frames 0 to 60 are the find-new segment; downloadOrUpgradeContinue loops frames
                // 61 to 149.
                animView.setMinAndMaxFrame(0, 60)
                animView.playAnimation()
            }
        }
        // Reached only for a strictly newer version. When the arguments carry
        // "auto_firmware_update" as "true", a click is simulated once, and onClick then routes it
        // by the button text set above.
        if (autoTriggerPending) {
            val deviceInfo = arguments
            val isAutomaticFlag = deviceInfo?.getString("auto_firmware_update")
            if (isAutomaticFlag != null && isAutomaticFlag.toBoolean()) {
                autoTriggerPending = false
                this.onClick(actionButton)
            }
        }
    }

    /**
     * Starts a version check and shows a progress dialog whose cancel listener receives the
     * request future, which is null when the view model is missing.
     */
    fun checkFirmware() {
        Logger2.debug("FirmwareUpgradeFragment", "checkFirmware $macAddress")
        val earphone = device ?: return
        if (!earphone.isConnected()) {
            Logger2.debug("FirmwareUpgradeFragment", "checkFirmware IGNORE disconnected $macAddress")
            return
        }
        // Reset before the request so that the timeout callbacks treat this check as still
        // running.
        checkCompleted = false
        checkStartTime = SystemClock.elapsedRealtime()

        // Same list preference as getCurrentVersion but without the fallback, so an empty
        // preferred list fails the request with code 304.
        val versionList: List<DeviceVersionDTO>?
        if (earphone.getIsSpp()) {
            versionList = earphone.deviceVersionList
        } else {
            versionList = earphone.headsetVersionList
        }
        var a1: CompletableFuture<*>? = null
        if (viewModel != null) {
            val address = earphone.macAddress
            val earphoneProductId = earphone.productId
            val currentVersion = getCurrentVersion(device) ?: ""
            val requestFuture: CompletableFuture<FirmwareDTO>
            if (versionList.isNullOrEmpty()) {
                requestFuture = FutureWrapper.failedFuture(
                    MelodyException.createWithCode("startCheckUpgrade: versionList is empty", 304)
                )
            } else {
                val mainVersion = EarCapabilityUtils.findMainDevice(address, versionList)
                if (mainVersion == null) {
                    requestFuture = FutureWrapper.failedFuture(
                        MelodyException.createWithCode("startCheckUpgrade: mainVersion is null", 304)
                    )
                } else {
                    val software = EarCapabilityUtils.getMainDeviceVersion(address, versionList) ?: ""
                    val hardware = mainVersion.hardware ?: ""
                    val vendorCode = mainVersion.vendorCode ?: ""
                    Logger2.debug(
                        "FirmWareUpgradeViewModel",
                        "startCheckUpgrade pid=" + earphoneProductId + " hard=" + hardware + " soft=" + software + ' ' + Logger2.mask(address)
                    )
                    AppTrackHelper.trackFirmwareOta(earphoneProductId, address, currentVersion, 2, 1)
                    // Sends the hardware, software and vendor code of the main device entry;
                    // missing fields are sent as empty strings.
                    requestFuture = FirmwareUpgradeManager.getInstance()
                        .requestFirmwareInfo(address, earphoneProductId, hardware, software, vendorCode)
                }
            }
            // A null result is turned into an exception with code 404, so the exceptionally
            // handler deals with it like any other request failure.
            a1 = requestFuture.thenAccept(Consumer { firmwareDTO: FirmwareDTO? ->
                if (firmwareDTO == null) {
                    throw MelodyException.createWithCode("have not found new version.", 404)
                }
                // The result is handed on through runAfterDelay, so the checking dialog stays at
                // least 1.5 s from checkStartTime.
                runAfterDelay(checkStartTime, 1500L) {
                    onFirmwareVersionFound(firmwareDTO, true)
                }
            })?.exceptionally(CallbackHandler(this, 8) as java.util.function.Function<Throwable, Void>)
        }
        val onProgressShow = ProgressTipsController()
        val loadingDialog1 = onProgressShow.createDialog(
            requireActivity(),
            getString(R.string.melody_common_firmware_checking_version),
            CancelCheckListener(a1, this)
        )
        loadingDialog1.setCanceledOnTouchOutside(false)
        // The key listener and the disabled outside-touch cancel keep the dialog up until the
        // check finishes or is cancelled explicitly.
        loadingDialog1.setOnKeyListener(
            DialogKeyListener(
                this,
                1
            )
        )
        loadingDialog1.show()
        onProgressShow.attach(loadingDialog1)
        // Kept so that showNoNewVersion and RequestErrorTimeout can dismiss this dialog later.
        this.loadingDialog = loadingDialog1
    }

    /**
     * The actual download starts from the confirmation dialog's positive button; a disconnected
     * device gets the custom error tip instead of the dialog.
     */
    fun startDownloadFirmware() {
        val earphone = device ?: return
        if (!earphone.isConnected()) {
            Logger2.debug("FirmwareUpgradeFragment", "mConnected if false when startDownloadFirmware, return.")
            showErrorTipsById(R.string.melody_common_firmware_upgrade_custom_error)
            return
        }
        val alertBuilder = com.garberex.appcompat.dialog.app.AlertDialogBuilder(requireActivity(), R.style.COUIAlertDialog_BottomWarning)
        // Earphone type "N" gets a different warning title; the cancel button has no listener and
        // only closes the dialog.
        if ("N" == earphone.earphoneType) {
            alertBuilder.setTitle(R.string.melody_common_firmware_upgrade_start_before_tip2)
        } else {
            alertBuilder.setTitle(R.string.melody_common_firmware_upgrade_start_before_tip)
        }
        alertBuilder.setPositiveButton(
            R.string.melody_ui_common_confirm,
            ui.dialog.DialogClickListener(this, 5)
        )
        alertBuilder.setNegativeButton(R.string.melody_ui_common_cancel, null)
        alertBuilder.setCancelable(false)
        alertBuilder.show()
    }

    /**
     * Receives SPP connect events for the upgrade and moves the fragment into the download or
     * error path.
     */
    class SppConnectCallback(val fragment: FirmwareUpgradeFragment) :
        RenmeZoSppConnector.ConnectCallback {

        override fun onConnecting(address: String?) {
            // Shows the progress bar at zero while the connection is still being made.
            fragment.showDownloadProgress(0)
        }

        override fun onConnectResult(address: String?, status: Int) {
            Logger2.warn(
                "FirmwareUpgradeFragment",
                "m_spp_le.directConnectSpp.onConnectResult, addr: " + address + ", status: " + status,
                null
            )
            // A result for another address, or any non-zero status, ends here. Statuses 8, 9 and
            // 18 go to showUpgradeError, which maps them to the device-busy message; any other
            // status resets to state 0 with the no-new-version UI.
            if (!TextUtils.equals(address, fragment.macAddress) || status != 0) {
                if (status == 8 || status == 9 || status == 18) {
                    fragment.showUpgradeError(status)
                    return
                } else {
                    fragment.setCurrentState(0)
                    fragment.showNoNewVersion(null, false)
                    return
                }
            }
            // The download starts first; the notification permission prompt below is only an
            // addition for the host package checked by name.
            fragment.downloadOrUpgradeContinue()

            val appConfig = AppContext.context
            if ("com.heytap.headset" != appConfig.packageName) {
                return
            }
            val activity = fragment.activity ?: return
            // The prompt is skipped when the permission is already granted, when it was requested
            // before, or when the system would show a rationale; otherwise the permission screen
            // is launched with request code 1005.
            if (PermissionUtils.hasNotificationPermission() || !MelodyPreferences.isFirstRequestNotificationPermission() || activity.shouldShowRequestPermissionRationale(
                    "android.permission.POST_NOTIFICATIONS"
                )
            ) {
                return
            }
            val permissionList = ArrayList<String>()
            permissionList.add("type_notifications")
            val bundle = Bundle()
            bundle.putStringArrayList("key_permissions", permissionList)
            ActivityLauncher.launch(activity, bundle, 1005)
        }
    }

    /**
     * Needs an address, a pendingFirmware from onFirmwareVersionFound and an attached fragment; if
     * any is missing, nothing happens.
     */
    fun downloadOrUpgradeContinue() {
        val address = this.macAddress ?: return
        val firmwareDTO = this.pendingFirmware ?: return
        if (!isAdded) {
            return
        }
        Logger2.debug(
            "FirmwareUpgradeFragment",
            "m_spp_le.downloadOrUpgradeContinue " + Logger2.mask(this.macAddress)
        )
        // Restarts the timing reference for this download.
        this.checkStartTime = SystemClock.elapsedRealtime()

        actionButton.visibility = View.INVISIBLE
        upgradeProgress.visibility = View.VISIBLE
        upgradeProgress.isEnabled = true
        upgradeProgress.setText(getString(R.string.melody_common_firmware_downloading, 0))
        upgradeProgress.setProgress(0)
        // A repeat count of -1 loops the animation until showErrorTips sets it back to 0.
        animView.repeatCount = -1

        // 设置固件升级播放动画的动画帧
        animView.setMinAndMaxFrame(61, 149)
        animView.playAnimation()
        // State 2 makes onFirmwareVersionFound ignore further results and makes a retry go to
        // startDownloadFirmware.
        setCurrentState(2)
        addKeepScreenOnFlag()

        val earphoneViewModel1 = viewModel
        if (earphoneViewModel1 != null) {
            val className = FirmwareUpgradeActivity::class.java.name
            val appcontext = AppContext.context
            // Inside the host package checked by name an empty class name is passed to
            // upgradeFirmware; elsewhere the upgrade activity's class name is passed.
            val realClassName =
                if ("com.heytap.headset" == appcontext.packageName) "" else className

            Logger2.debug(
                "FirmWareUpgradeViewModel",
                "startForegroundUpgrade " + firmwareDTO.name + ' ' + Logger2.mask(address)
            )
            val future = FirmwareUpgradeManager.getInstance().upgradeFirmware(
                address,
                firmwareDTO,
                realClassName,
                UpgradeCallback(earphoneViewModel1)
            )
            // Failures of the upgrade future are passed to DispatchFunction, and the callback's
            // own result is discarded.
            future.exceptionally { error -> DispatchFunction(this, 9).apply(error); null }
        }
        val earphone = device
        // The prompt to turn on automatic updates is shown only when automatic checks are off,
        // autoOTASwitch is -1 and the auto-switch card is visible.
        if (earphone == null || earphone.isOtaAutoCheckOn()) {
            return
        }
        val device1 = device ?: return
        if (device1.autoOTASwitch == -1 && autoSwitchCard.visibility == View.VISIBLE) {
            val earphone = device ?: return
            if (!isAdded) {
                return
            }
            Logger2.debug(
                "FirmwareUpgradeFragment",
                "showTurnOnAutoSwitch onShown " + Logger2.mask(earphone.macAddress)
            )
            val dialog = com.garberex.appcompat.dialog.app.AlertDialogBuilder(
                requireActivity(),
                R.style.COUIAlertDialog_BottomWarning
            )
            dialog.setTitle(R.string.melody_common_turn_on_auto_firmware_update)
            dialog.setOnCancelListener(ShowAutoSwitchDialogListener(
                earphone,
                this
            ))
            dialog.setNegativeButton(
                R.string.melody_ui_common_cancel,
                DialogActionListener(earphone, 2)
            )
            dialog.setPositiveButton(
                R.string.melody_ui_multi_devices_dialog_open,
                DialogClickListener(earphone, this, 2)
            )
            // Outside touches are disabled, and cancelling by back is reported to
            // ShowAutoSwitchDialogListener.
            dialog.show().setCanceledOnTouchOutside(false)
            AppTrackHelper.trackFunClick(
                earphone.productId,
                earphone.macAddress,
                getCurrentVersion(earphone),
                47,
                "0"
            )
        }
    }

    /**
     * Maps an upgrade status to a message. 1 gets a device-name-dependent message, 2 and 5 the
     * custom error, 16 the low-battery text with minBattery, 8, 9 and 18 the busy message, and 258
     * the no-new-version UI; everything else gets the custom error.
     */
    fun showUpgradeError(status: Int) {
        Logger2.debug("FirmwareUpgradeFragment", "onEventUpgradeError " + status + ' ' + macAddress)
        if (status == 1) {
            if ("OPPO Enco Air" != deviceName && "OPPO Enco Play" != deviceName) {
                showErrorTipsById(R.string.melody_common_firmware_upgrade_custom_error)
            } else {
                showErrorTipsById(R.string.melody_common_firmware_upgrade_upgrade_error_tips)
            }
        } else if (status == 2 || status == 5) {
            showErrorTipsById(R.string.melody_common_firmware_upgrade_custom_error)
        } else if (status == 16) {
            val minBatteryString = getString(
                R.string.melody_common_firmware_upgrade_device_low_battery2,
                NumberFormat.getInstance(Locale.getDefault()).format(this.minBattery)
            )
            showErrorTips(minBatteryString)
        } else if (status == 18 || status == 8 || status == 9) {
            showErrorTipsById(R.string.melody_common_firmware_upgrade_device_busy)
        } else when (status) {
            257, 259 -> showErrorTipsById(R.string.melody_common_firmware_upgrade_custom_error)
            258 -> showNoNewVersion(null, false)
            else -> showErrorTipsById(R.string.melody_common_firmware_upgrade_custom_error)
        }
        // Only status 258 goes back to state 0; every other status sets state 4, so a later retry
        // goes to the download path.
        setCurrentState(if (status == 258) 0 else 4)
        clearKeepScreenOnFlag()
        AppTrackHelper.trackErrorMsg(
            0,
            "firmware manual update error, status:" + status + ", product_id: " + device?.productId + ", version: " + getCurrentVersion(
                device
            ) + ", addr_id: " + TrackUtils.sha256(device?.macAddress)
        )
    }

    /**
     * The new state is always stored, but only a real change is logged.
     */
    fun setCurrentState(state: Int) {
        val oldState = upgradeState
        upgradeState = state
        if (oldState == state) {
            return
        }
        val str =
            "setCurrentState $state old=$oldState"
        Logger2.debug("FirmwareUpgradeFragment", str)
    }

    /**
     * Shows the already-latest UI. The checking dialog is dismissed and the button is set to
     * "check new version", so the next click starts a new check.
     */
    fun showNoNewVersion(firmwareDTO: FirmwareDTO?, showTips: Boolean) {
        if (!isAdded) {
            return
        }
        Logger2.debug(
            "FirmwareUpgradeFragment",
            "showCheckNoNewVersion showTips=$showTips mShowNewVersion=$showNewVersion"
        )
        loadingDialog?.dismiss()
        versionTipsText.visibility = if (showTips) View.VISIBLE else View.GONE
        versionTipsText.text =
            getString(R.string.melody_common_firmware_upgrade_no_new_version_tips)
        upgradeProgress.visibility = View.INVISIBLE
        actionButton.visibility = View.VISIBLE
        actionButton.text =
            getString(R.string.melody_common_firmware_check_new_version)
        val explain = firmwareDTO?.updateInfo
        setUpgradeDescribe(explain)
        setUpgradeTitle(getString(R.string.melody_common_firmware_already_new_version_title))
        newVersionText.visibility = View.GONE
        // Only a false flag returns early, so the card collapse and animation also run on the
        // first call while the flag is still null.
        if (showNewVersion == false) {
            return
        }
        showNewVersion = false

        // Fades the attention card out in 133 ms while its height goes from the measured value to
        // 0 over 400 ms; the top margin is shared through an IntRef with both listeners.
        if (attentionCard.visibility != View.GONE) {
            val originH = attentionCard.measuredHeight
            val topMarginRef = kotlin.jvm.internal.Ref.IntRef()
            topMarginRef.element = (attentionCard.layoutParams as LinearLayout.LayoutParams).topMargin
            val fadeOutAnimator =
                ObjectAnimator.ofFloat(attentionCard, View.ALPHA, 1.0f, 0.0f)
            fadeOutAnimator.duration = 133
            fadeOutAnimator.interpolator = PathInterpolator(0.17f, 0.17f, 0.83f, 0.83f)
            val collapseAnimator =
                ValueAnimator.ofFloat(originH.toFloat(), 0.0f)
            collapseAnimator.duration = 400
            collapseAnimator.interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
            collapseAnimator.addUpdateListener(AnimationUpdateListener(attentionCard, topMarginRef, originH, 0))
            val animatorSet = AnimatorSet()
            collapseAnimator.addListener(
                CollapseAnimatorListener(
                    attentionCard,
                    topMarginRef
                )
            )
            animatorSet.playTogether(collapseAnimator, fadeOutAnimator)
            animatorSet.start()
        }

        animView.setAnimation(R.raw.melody_ui_firmware_upgrade_already_new_lottie)
        animView.repeatCount = 0
        animView.setMinFrame(0)
        animView.playAnimation()
    }

    /**
     * Function object that shows the no-new-version UI with tips unless the check has been marked
     * complete.
     */
    class NoNewVersionTimeout(val fragment: FirmwareUpgradeFragment) : () -> Unit {

        override fun invoke() {
            if (!this.fragment.checkCompleted) {
                this.fragment.showNoNewVersion(null, true)
            }
        }
    }

    /**
     * Function object that dismisses the checking dialog and shows the request error unless the
     * check has been marked complete.
     */
    class RequestErrorTimeout(val fragment: FirmwareUpgradeFragment) : () -> Unit {

        override fun invoke() {
            if (!this.fragment.checkCompleted) {
                this.fragment.loadingDialog?.dismiss()
                this.fragment.showErrorTipsById(R.string.melody_common_firmware_upgrade_request_error)
            }
        }
    }

    /**
     * Resources can only be read while attached, so a detached fragment just logs.
     */
    fun showErrorTipsById(resId: Int) {
        if (isAdded) {
            val message = resources.getString(resId)
            showErrorTips(message)
        } else {
            Logger2.log(6, "FirmwareUpgradeFragment", "showErrorTips: fragment not attached")
        }
    }

    /**
     * Cross-fades the title: 140 ms fade-out, then 270 ms fade-in, with the new text passed to the
     * listener on the fade-in. An empty current title or an unchanged title does nothing.
     */
    fun setUpgradeTitle(title: String) {
        val currentTitle = upgradeTitleText.text
        if (TextUtils.isEmpty(currentTitle) || TextUtils.equals(currentTitle, title)) {
            return
        }
        val view = upgradeTitleText

        val anim1 = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f)
        anim1.duration = 140
        anim1.interpolator = PathInterpolator(0.17f, 0.17f, 0.83f, 0.83f)

        val anim2 = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f)
        anim2.duration = 270
        anim2.interpolator = PathInterpolator(0.17f, 0.17f, 0.83f, 0.83f)

        val animatorSet = AnimatorSet()
        anim2.addListener(
            TextAnimatorListener(
                view,
                title
            )
        )

        animatorSet.playSequentially(anim1, anim2)
        animatorSet.start()
    }

    /**
     * 8 and 0 are View.GONE and View.VISIBLE; an empty or null description hides the whole card.
     */
    fun setUpgradeDescribe(describe: CharSequence?) {
        if (TextUtils.isEmpty(describe)) {
            describeCard.visibility = 8
            return
        }
        describeCard.setVisibility(0)
        upgradeDescribeText.text = describe
    }

    /**
     * Outside state 5 the button comes back in place of the progress bar, labelled retry for
     * states above 1. In any state the looping animation stops after its current cycle, and an
     * empty message hides the tips text.
     */
    fun showErrorTips(errorMessage: String?) {
        if (!isAdded) {
            val str = "showErrorTips: fragment not attached"
            Logger2.log(
                6,
                "FirmwareUpgradeFragment",
                str
            )
            return
        }
        if (upgradeState != 5) {
            Logger2.debug("FirmwareUpgradeFragment", "showErrorTips: upgrade not complete, mState=$upgradeState")
            actionButton.visibility = View.VISIBLE
            if (upgradeState > 1) {
                actionButton.text = getString(R.string.melody_common_retry)
            }
            upgradeProgress.visibility = View.INVISIBLE
        }

        animView.repeatCount = 0
        if (!errorMessage.isNullOrEmpty()) {
            versionTipsText.visibility = View.VISIBLE
            versionTipsText.text = errorMessage
        } else {
            versionTipsText.visibility = View.GONE
        }
    }

    /**
     * Called with 0 from SppConnectCallback.onConnecting; makes sure the progress bar is visible
     * and enabled before updating its text and value.
     */
    fun showDownloadProgress(progress: Int) {
        Logger2.debug("FirmwareUpgradeFragment", "onDownloadProgress $progress")
        upgradeProgress.visibility = View.VISIBLE
        upgradeProgress.isEnabled = true
        val progressTwice = progress * 2 / 100
        upgradeProgress.setText(
            getString(
                R.string.melody_common_firmware_downloading,
                progressTwice
            )
        )
        upgradeProgress.setProgress(progressTwice)
    }

    /**
     * Magic-window and floating-window modes use a separate layout. The divider is looked up from
     * the container's root view, so the fragment must be added into a container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layoutResId =
            if (LayoutUtils.isInMagicWindow(requireActivity()) || LayoutUtils.isInFloatingWindow(
                    requireActivity()
                )
            ) {
                R.layout.melody_ui_fragment_firmware_upgrade_in_magic_window
            } else {
                R.layout.melody_ui_fragment_firmware_upgrade
            }

        rootView = inflater.inflate(layoutResId, container, false)
        dividerLine = container!!.rootView.findViewById(R.id.divider_line)!!
        return rootView
    }

    /**
     * Sets up the action bar and handler first. The arguments are then read, and an empty address
     * returns before the view model, the views and the observers are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val appCompatActivity = activity as androidx.appcompat.app.AppCompatActivity? ?: return
        val actionBar = appCompatActivity.supportActionBar

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.setTitle(R.string.melody_common_firmware_upgrade_title)

        this.mHandler = Handler(Looper.getMainLooper())

        val deviceInfo = this.arguments ?: return

        this.macAddress = deviceInfo.getString("device_mac_info")
        this.deviceName = deviceInfo.getString("device_name")
        this.productId = deviceInfo.getString("product_id")
        deviceInfo.getString("product_color")

        if (TextUtils.isEmpty(this.macAddress)) {
            val str = "mAddress is null, finish activity !"
            Logger2.log(
                6,
                "FirmwareUpgradeFragment",
                str
            )
            return
        }

        this.viewModel = ViewModelProvider(this).get(FirmwareUpgradeViewModel::class.java)
        // The whitelist entry for product id and device name can raise minBattery before the
        // attention text below formats it.
        val whiteList =
            WhitelistRepository.getInstance().getWhitelistByKey(this.productId, this.deviceName)
        val functionConfig = whiteList?.function
        if (functionConfig != null) {
            minBattery = functionConfig.minOtaBattery
        }

        describeCard = rootView.findViewById(R.id.firmware_upgrade_item_describe)!!
        COUICardListHelper.setItemCardBackground(describeCard, 4)
        setUpgradeDescribe(null)

        attentionCard = rootView.findViewById(R.id.firmware_upgrade_item_attention)!!
        COUICardListHelper.setItemCardBackground(attentionCard, 4)
        val focusDetail = rootView.findViewById<TextView>(R.id.upgrade_attention_content)!!
        focusDetail.text = getString(
            R.string.melody_common_firmware_upgrade_focus_detail_3,
            NumberFormat.getInstance(Locale.getDefault()).format(minBattery)
        )

        autoSwitchCard = rootView.findViewById(R.id.firmware_upgrade_item_auto_switch)!!
        COUICardListHelper.setItemCardBackground(autoSwitchCard, 4)

        autoUpgradeSwitch = rootView.findViewById(R.id.auto_upgrade_switch)!!
        autoUpgradeSwitch.setTitle(R.string.melody_ui_auto_firmware_update)

        // Inside the host package checked by name, the divider and the auto-update card are
        // hidden, which also turns off the auto-switch prompt in downloadOrUpgradeContinue.
        val appConfig = requireContext()
        if ("com.heytap.headset" == appConfig.packageName) {
            rootView.findViewById<View>(R.id.divider)?.visibility = View.GONE
            autoSwitchCard.visibility = View.GONE
        }

        animView = rootView.findViewById(R.id.upgrade_image)!!
        newVersionText = rootView.findViewById(R.id.new_version)!!
        currentVersionText = rootView.findViewById(R.id.current_version)!!
        upgradeTitleText = rootView.findViewById(R.id.upgrade_title)!!
        val describeTitle = rootView.findViewById<TextView>(R.id.upgrade_describe_title)
        upgradeDescribeText = rootView.findViewById(R.id.upgrade_describe)!!
        actionButton = rootView.findViewById(R.id.btn_action)!!
        actionButton.setOnClickListener(this)
        versionTipsText = rootView.findViewById(R.id.version_tips)!!
        upgradeProgress = rootView.findViewById(R.id.upgrade_progress)!!
        upgradeProgress.addOnLayoutChangeListener(UpgradeProgressLayoutListener(this))

        animView.playAnimation()
        animView.setOnClickListener(this)
        upgradeTitleText.setOnClickListener(this)

        val nestedScrollView =
            rootView.findViewById<NestedScrollView>(R.id.melody_ui_detail_scrollview)!!
        ScrollPanel(nestedScrollView).attachDivider(dividerLine)

        autoUpgradeSwitch.setBackground(null)
        autoUpgradeSwitch.setOnSwitchChangeListener(CheckedChangeHandler2(this, 1))

        val earphoneViewModel = viewModel
        if (earphoneViewModel != null) {
            // macAddress is non-empty here because of the check above.
            val address = this.macAddress!!
            // Earphone updates are de-duplicated, mapped to EarphoneStatus on the main thread and
            // de-duplicated again before FirmwareVersionChangeHandler sees them.
            EarphoneRepository.getInstance().observeEarphone(address).distinctUntilChanged().mapOnMainThread(
                    androidx.arch.core.util.Function<EarphoneDTO, EarphoneStatus> { EarphoneStatus(it) }
            ).distinctUntilChanged().observe(viewLifecycleOwner, FirmwareVersionChangeHandler(this))

            val hostActivity = requireActivity()
            val initAddress = this.macAddress!!
            Logger2.debug("FirmWareUpgradeViewModel", "initHeadsetVersion ${Logger2.mask(initAddress)}")
            EarphoneRepository.getInstance()
                .updateDeviceAlias(hostActivity, initAddress, deviceName)

            val requestAddress = this.macAddress
            Logger2.debug("FirmWareUpgradeViewModel", "requestDeviceVersion ${Logger2.mask(requestAddress)}")
            EarphoneRepository.getInstance().cancelDeviceTask(requestAddress)

            // The firmware query live data feeds FirmwareDownloadHandler; download progress and
            // upgrade state come from the view model and are bound to the view lifecycle.
            val earphoneLiveData1 =
                FirmwareUpgradeManager.getInstance().queryFirmware(this.macAddress!!)
            earphoneLiveData1.distinctUntilChanged()
                .observe(viewLifecycleOwner, FirmwareDownloadHandler(this))

            earphoneViewModel.downloadProgress.observe(viewLifecycleOwner, DownloadProgressHandler(this))

            val earphoneLiveData2 = earphoneViewModel.getUpgradeStateLiveData(this.macAddress!!)
            earphoneLiveData2.observe(
                viewLifecycleOwner,
                UpgradeStateHandler(this)
            )
        }
    }

    /**
     * Gives the upgrade flag back to the manager (true) when the screen stops; the variable holds
     * the address.
     */
    override fun onStop() {
        val connectionType: String? = this.macAddress
        if (connectionType != null) {
            FirmwareUpgradeManager.getInstance().setUpgradeEnabled(connectionType, true)
        }
        super.onStop()
    }

    /**
     * While the screen is started, the manager's upgrade flag for this address is false.
     */
    override fun onStart() {
        super.onStart()
        val connectionType: String? = this.macAddress
        if (connectionType != null) {
            FirmwareUpgradeManager.getInstance().setUpgradeEnabled(connectionType, false)
        }
    }

    /**
     * Quick double clicks are dropped. A retry hides the tips and checks again below state 2, or
     * otherwise reopens the download confirmation.
     */
    override fun onClick(view: View?) {
        if (OperatorClickGuard.isFastDoubleClick()) {
            Logger2.info("FirmwareUpgradeFragment", "onClick FAST_DOUBLE_CLICK $view")
            return
        }
        if (view?.id == R.id.btn_action) {
            val buttonText = actionButton.text
            if (buttonText == getString(R.string.melody_common_firmware_check_new_version)) {
                checkFirmware()
            } else if (buttonText == getString(R.string.melody_common_firmware_download_and_upgrade)) {
                startDownloadFirmware()
            } else {
                if (buttonText == getString(R.string.melody_common_retry)) {
                    versionTipsText.visibility = View.GONE
                    if (upgradeState < 2) {
                        checkFirmware()
                    } else {
                        startDownloadFirmware()
                    }
                }
            }
        }
    }

    /**
     * Only in the host package checked by name: when paused during states 2 or 3 with notification
     * permission, a foreground service is started with the original arguments under "device_info",
     * and failures to start it are logged.
     */
    override fun onPause() {
        super.onPause()
        Logger2.debug("FirmwareUpgradeFragment", "onPause mState = $upgradeState")
        val appConfig = requireContext()
        if ("com.heytap.headset" != appConfig.packageName) {
            return
        }

        val currentState = upgradeState
        if ((currentState == 2 || currentState == 3) && PermissionUtils.hasNotificationPermission()) {
            val serviceIntent = Intent()
            serviceIntent.setClass(requireContext(), FirmwareUpgradeDeamonService::class.java)
            val deviceInfo = arguments
            serviceIntent.putExtra("device_info", deviceInfo)
            val serviceContext = context
            if (serviceContext != null) {
                try {
                    serviceContext.startForegroundService(serviceIntent)
                } catch (e: Throwable) {
                    Logger2.log(
                        6,
                        "ContextExt",
                        "startForegroundServiceCompat",
                        e
                    )
                }
            }
        }
    }

    /**
     * Removes pending handler posts so delayed check results do not run after destruction. Unless
     * the connect mode is 2, SPP is disconnected on the common pool when SPP over LE is supported;
     * otherwise it only logs.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.mHandler?.removeCallbacksAndMessages(null)
        val connectionType = this.macAddress
        if (connectionType != null) {
            if (viewModel?.getConnectMode(connectionType) != 2) {
                val disconnectAddress = this.macAddress
                if (!BitUtils.isSppOverLeSupported()) {
                    Logger2.log(
                        5,
                        "m_spp_le.RenmeZoConnectSppManager",
                        "directDisconnectSpp.isSppOverLeSupport=false, addr: $disconnectAddress"
                    )
                } else {
                    ForkJoinPool.commonPool().execute(DeviceActionTask(disconnectAddress, 1))
                }
            }
        }
    }
}
