/*
 * Runs one of many small device-sync and UI actions, picked by an integer code from ActionType and
 * applied to the object passed as target. Each branch casts target to the one type it expects, so
 * pairing a code with the wrong object throws ClassCastException when the runnable runs. Any code
 * without its own branch falls through to the ExpandedTextView branch. The class keeps no state
 * beyond its two constructor values; each branch reads and writes fields on its target or on
 * shared repository singletons. The agent-connection branch registers a callback, loads related
 * and host devices at most once, then drains the agent's pending tasks.
 */
package capsule

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.animation.PathInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import app.wellevel.WelleVelFinishFragment
import app.wellevel.DialogActionListener as WelleVelDialogActionListener
import app.detail.DetailMainFragment
import app.detail.ObveToGuideRunnable
import app.dispatch3.TaggedConsumer
import app.earphone.CustomEqFragment
import finddevice.FindDeviceFragment
import app.briromex.CountdownTask
import app.briromex.EarScanFragment
import app.briromex.GoldHearingDetectFragment
import app.briromex.BriroMexPrepareDetectFragment
import app.briromex.HearingEnhancementDetectingFragment
import app.livedata.MelodyThreads
import app.listener.BaseZaldaRioFragment
import app.listener.DialogActionListener
import app.listener.DismissListener
import app.startup.AppConfig
import app.ui.firmware.ExpandAnimatorListener
import app.ui.firmware.FirmwareUpgradeFragment
import app.ui.firmware.HeightAnimationListener
import app.zenmode.ZenModeFragment
import autoswitch.AccountBondManager
import com.coloros.oppopods.R
import com.garberex.appcompat.edittext.COUIEditText
import com.oplus.melody.triangle.repository.TriangleHeadsetRepository
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository
import com.oplus.melody.ui.component.control.guide.GuideConstants
import com.oplus.melody.ui.component.detail.equalizer.EqualizerItem
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity
import com.oplus.mydevices.sdk.device.DeviceInfo
import guide.GuideUtils
import navigation.MelodyUiManager
import obtatix.ui.NcConstants
import obtatix.ui.ObtaTixSeriesDetailFragment
import sync.triangle.SyncExecutor
import triangle.TriangleMyDeviceRepositoryImpl
import com.garberex.appcompat.dialog.app.AlertDialogBuilder
import util.AppContext
import app.util.BitUtils
import util.DeviceCheck
import util.Logger2
import com.oplus.melody.ui.component.hearingenhance.widget.ExpandedTextView

/**
 * Both values are fixed at construction, so one instance always repeats the same action on the
 * same object each time run() is called.
 */
class ActionRunnable(val target: Any?, val type: Int) : Runnable {

    /**
     * Branches compare type by value against the ActionType fields; only the first matching branch
     * runs.
     */
    override fun run() {
        when (type) {
            // Three commands go to the agent in a fixed order: register the callback, then load
            // related devices, then load host info; queued tasks run last.
            ActionType.AgentConnection -> {
                val connection = target as MyDeviceInterfaceAgent.ServiceConnectionImpl
                val agent = connection.owner
                // Declared var so each later command can start from a fresh Bundle instead of
                // reusing keys from the callback request.
                var bundle = Bundle()
                bundle.putBinder("callback", agent.mDeviceAppCallback)
                bundle.putString("package_name", agent.packageName)
                bundle.putBoolean("support_audio_conn", false)
                // The provider authority depends on whether the running context belongs to the
                // related package, as reported by DeviceCheck.
                bundle.putString(
                    "authority",
                    if (DeviceCheck.isRelatedPackage(AppContext.context)) "com.coloros.oppopods.related.MyDeviceProvider" else "com.oplus.melody.devicecard.MyDeviceProvider"
                )

                // A null or failing reply is only logged; the device loads below still run.
                val callbackResult = agent.sendCommand(0, bundle)
                if (callbackResult == null) {
                    Logger2.log(6, "MyDeviceInterfaceAgent", "setDeviceAppCallback result is null return")
                } else {
                    Logger2.debug(
                        "MyDeviceInterfaceAgent",
                        "setDeviceAppCallback resultCode:" + callbackResult.getInt("result_code")
                    )
                }

                // A non-null relatedDevices marks the list as loaded, so repeated runs skip this
                // command, while a failed load leaves it null and the next run retries.
                if (agent.relatedDevices != null) {
                    Logger2.debug("MyDeviceInterfaceAgent", "loadRelatedDevices already loaded return")
                } else {
                    bundle = Bundle()
                    bundle.putInt("sync_device_type", 3)
                    val result =
                        agent.sendCommand(65537, bundle)
                    if (result == null) {
                        Logger2.log(6, "MyDeviceInterfaceAgent", "loadRelatedDevices result is null return")
                    } else {
                        val resultCode = result.getInt("result_code")
                        if (resultCode != 0) {
                            Logger2.log(6, "MyDeviceInterfaceAgent", "loadRelatedDevices error code:$resultCode")
                        } else {
                            val stringArrayList = result.getStringArrayList("device_list")
                            if (stringArrayList == null) {
                                Logger2.log(
                                    6,
                                    "MyDeviceInterfaceAgent",
                                    "loadRelatedDevices jsonDevices is null return"
                                )
                            } else {
                                val arrayList = ArrayList<DeviceInfo>()
                                if (stringArrayList.size > 0) {
                                    for (index in stringArrayList.indices) {
                                        val deviceInfo = BitUtils.parseDeviceInfo(stringArrayList[index])
                                        // An entry is kept only if it parses, passes
                                        // isPrimaryDeviceType, and no kept entry matches a
                                        // MacAddressPredicate built from it, so the first of any
                                        // matching pair wins.
                                        if ((deviceInfo != null) && agent.isPrimaryDeviceType(deviceInfo) && !arrayList.stream()
                                                .anyMatch(MacAddressPredicate(deviceInfo, 1))
                                        ) {
                                            arrayList.add(deviceInfo)
                                        }
                                    }
                                }
                                Logger2.debug(
                                    "MyDeviceInterfaceAgent",
                                    "loadRelatedDevices devs.size() = " + arrayList.size
                                )
                                // Assigned even when the list is empty, so an empty reply still
                                // counts as loaded and is not fetched again.
                                agent.relatedDevices = arrayList
                                TriangleHeadsetRepository.getInstance().syncRelatedDeviceInfoToEarphone()
                            }
                        }
                    }
                }

                // Same load-once rule as the related devices, keyed on hostDeviceInfo being
                // non-null.
                if (agent.hostDeviceInfo != null) {
                    Logger2.debug(
                        "MyDeviceInterfaceAgent",
                        "loadHostDeviceInfo mHostDeviceInfo already loaded return"
                    )
                } else {
                    bundle = Bundle()
                    bundle.putInt("sync_device_type", 4)
                    val result =
                        agent.sendCommand(65537, bundle)
                    if (result == null) {
                        Logger2.log(6, "MyDeviceInterfaceAgent", "loadHostDeviceInfo result is null return")
                    } else {
                        val resultCode = result.getInt("result_code")
                        if (resultCode != 0) {
                            Logger2.log(6, "MyDeviceInterfaceAgent", "loadHostDeviceInfo error:$resultCode return")
                        } else {
                            val string = result.getString("devices")
                            // TextUtils.isEmpty catches both a missing and an empty devices
                            // string.
                            if (TextUtils.isEmpty(string)) {
                                Logger2.log(
                                    6,
                                    "MyDeviceInterfaceAgent",
                                    "loadHostDeviceInfo jsonStr empty return"
                                )
                            } else {
                                val hostInfo = BitUtils.parseDeviceInfo(string)
                                // Stored before the null check, so a parse failure leaves the
                                // field null and a later run tries again.
                                agent.hostDeviceInfo = hostInfo
                                if (hostInfo == null) {
                                    Logger2.log(
                                        6,
                                        "MyDeviceInterfaceAgent",
                                        "loadHostDeviceInfo parse error"
                                    )
                                } else {
                                    // The repository receives the host's linkage version and
                                    // feature before the earphone sync, so the sync sees the new
                                    // values.
                                    TriangleMyDeviceRepository.getInstance().linkageVersion = hostInfo.getLinkageVersion()
                                    TriangleMyDeviceRepository.getInstance().myDeviceFeature = hostInfo.getFeature()
                                    TriangleHeadsetRepository.getInstance().syncHostTriangleVersionInfoToEarphone()
                                }
                            }
                        }
                    }
                }
                // run every queued callback until the queue is empty
                while (true) {
                    // poll() returns null once the queue is empty, which ends the loop; tasks run
                    // only after all three commands above have been sent.
                    val pollCallback = connection.owner.pendingTasks.poll() ?: break
                    pollCallback.run()
                }

            }
            // Statement acceptance is refreshed only when the repository has an agent, but
            // updateAccountBondDevice runs either way.
            ActionType.initMyDeviceRepository -> {
                val impl = target as TriangleMyDeviceRepositoryImpl
                val executor = impl.agent
                if (executor != null) {
                    // Only a returned value of exactly 100 counts as accepted; every other value,
                    // including a failed lookup, gives false.
                    impl.isMyDeviceStatementAccepted = executor.safeGetMyDevicePrivacyStatementAccepted() == 100
                    Logger2.debug(
                        "TriangleMyDeviceRepository",
                        "init isMyDeviceStatementAccepted is " + impl.isMyDeviceStatementAccepted
                    )
                    // The boolean maps back to 100 or 101, so AccountBondManager gets the same
                    // code form that the agent returned.
                    AccountBondManager.getInstance().setMyDeviceStatementAcceptedResult(if (impl.isMyDeviceStatementAccepted) 100 else 101, false)
                }
                Logger2.debug("TriangleMyDeviceRepository", "init updateAccountBondDevice")
                impl.updateAccountBondDevice()
            }
            ActionType.syncHostTriangleVersionInfo -> {
                val executor = target as SyncExecutor
                // Read when run() executes, so the consumer gets whatever host info is loaded at
                // that moment, which may be null.
                val hostDevice = executor.deviceAgent.hostDeviceInfo
                Logger2.debug("SyncExecutor", "syncHostTriangleVersionInfo")

                // The work is asynchronous; exceptionally logs the failure and returns null so it
                // does not travel further down the future chain.
                TriangleMyDeviceRepository.getInstance().getSupportTriangleHeadset()
                    .thenAccept(TaggedConsumer(hostDevice, 4))
                    .exceptionally { Logger2.log(6, "SyncExecutor", "syncHostTriangleVersionInfo", it); null }
            }
            // Nothing is shown unless AppConfig has a collectMusic value.
            ActionType.showCollectMusicFunctionModifyDialog -> {
                val fragment = target as BaseZaldaRioFragment
                val activity = fragment.requireContext()
                if (AppConfig.getInstance().collectMusic != null) {
                    // The dialog is built once and cached on the fragment; later runs just show
                    // the cached instance.
                    if (fragment.collectMusicDialog == null) {
                        val alertDialogBuilder = AlertDialogBuilder(
                            activity,
                            R.style.COUIAlertDialog_BottomWarning
                        )
                        alertDialogBuilder.setTitle(R.string.melody_ui_ear_control_collect_music_jump_title)
                        alertDialogBuilder.setMessage(
                            String.format(
                                activity.getString(R.string.melody_ui_ear_control_collect_music_jump_tip),
                                "11.5.5"
                            )
                        )
                        // The positive button gets a DialogActionListener bound to this fragment
                        // and context with code 0; the negative button only dismisses.
                        alertDialogBuilder.setPositiveButton(
                            R.string.melody_ui_common_go_setting,
                            DialogActionListener(fragment, activity, 0)
                        )
                        alertDialogBuilder.setNegativeButton(
                            R.string.melody_ui_common_cancel,
                            DismissListener.DISMISS_ONLY
                        )
                        alertDialogBuilder.setCancelable(true)
                        fragment.collectMusicDialog = alertDialogBuilder.create()
                    }
                    fragment.collectMusicDialog?.show()
                }
            }
            ActionType.showTurnAutoSwitchOnDialogIfNeed -> {
                val fragment = target as WelleVelFinishFragment
                // Navigation happens only when routeValue3 is true and the guide check passes for
                // this fragment's device MAC.
                if (fragment.routeValue3 && GuideUtils.shouldShowObveToGuide(fragment.deviceMac)) {
                    Logger2.debug(
                        fragment.routeFrom,
                        "checkShowTurnAutoSwitchOnDialog router GUIDE_ENTRANCE"
                    )
                    val buildRoute = MelodyUiManager.getInstance().buildRoute(
                        "/home/guide_entrance"
                    )
                    buildRoute.withArgument("device_mac_info", fragment.deviceMac)
                    buildRoute.withArgument("product_id", fragment.productId)
                    buildRoute.withArgument("device_name", fragment.deviceName)
                    buildRoute.withArgument("product_color", fragment.productColor)
                    buildRoute.withArgument(
                        "route_value",
                        "INTRO_OPEN_MULTI_CONNECT"
                    )
                    // Navigation uses the application context, not the fragment, with null and -1
                    // as the remaining arguments.
                    buildRoute.navigateInternal(AppContext.context, null, -1)
                }
            }
            ActionType.showAppBarMoreMenuPopup -> {
                val fragment = target as GuideConstants
                val listener = fragment.guideListener
                // Without a guide listener the action does nothing.
                if (listener != null) {
                    listener.onAction()
                }
            }
            ActionType.enterMultiConnectionGuideFragment -> {
                val fragment = target as DetailMainFragment
                // The address must be non-empty before the guide check is made.
                if (!TextUtils.isEmpty(fragment.deviceAddress)) {
                    if (GuideUtils.shouldShowObveToGuide(fragment.deviceAddress)) {
                        // The guide runnable is posted to the main handler to start 500 ms later,
                        // not run right away.
                        MelodyThreads.SerialExecutors.mainHandler.postDelayed(
                            ObveToGuideRunnable(fragment, 0),
                            500L
                        )
                    }
                }
            }
            // Expands a view from zero height while fading it in, and reads view.height at run
            // time, so a view not yet laid out expands to zero.
            ActionType.onStart -> {
                val view = target as View
                // The height goes from 0 to the view's current height over 400 ms, and
                // HeightAnimationListener applies each value; for a 300 px view, frames run 0 to
                // 300.
                val valueAnimator = ValueAnimator.ofFloat(0.0f, view.height.toFloat())
                valueAnimator.setDuration(400L)
                valueAnimator.setInterpolator(
                    PathInterpolator(
                        0.3f,
                        0.0f,
                        0.1f,
                        1.0f
                    )
                )
                valueAnimator.addUpdateListener(HeightAnimationListener(view, 0))
                val alphaAnimator =
                    ObjectAnimator.ofFloat<View>(view, View.ALPHA, *floatArrayOf(0.0f, 1.0f))
                alphaAnimator.setDuration(200L)
                // With a 200 ms delay and 200 ms duration the fade fills the second half of the
                // 400 ms expand, so the view stays transparent until it is half grown.
                alphaAnimator.setStartDelay(200L)
                alphaAnimator.setInterpolator(
                    PathInterpolator(
                        0.17f,
                        0.17f,
                        0.83f,
                        0.83f
                    )
                )
                val animatorSet = AnimatorSet()
                valueAnimator.addListener(ExpandAnimatorListener(view))
                // playTogether starts both animators at once; the alpha delay alone makes them
                // stagger.
                animatorSet.playTogether(valueAnimator, alphaAnimator)
                animatorSet.start()
            }
            ActionType.addKeepScreenOnFlag -> {
                val fragment = target as FirmwareUpgradeFragment
                var window: Window? = null
                try {
                    // With no attached activity the window stays null and nothing is added.
                    val activity = fragment.activity as Activity?
                    if (activity != null) {
                        window = activity.window
                    }
                    // Flag 128 is added to the window of the fragment's activity; any exception is
                    // logged and swallowed.
                    window?.addFlags(128)
                } catch (e: Exception) {
                    Logger2.log(
                        6,
                        "FirmwareUpgradeFragment",
                        "addKeepScreenOnFlag",
                        e
                    )
                }
            }
            ActionType.onResume -> {
                (target as NcConstants).updateViews()
            }
            ActionType.initHeadImageSize -> {
                // Fits the banner height to its width and keeps its bottom edge where it was.
                val fragment = target as ObtaTixSeriesDetailFragment
                val height = fragment.mBannerIv.height
                val layoutParams = fragment.mBannerIv.layoutParams as FrameLayout.LayoutParams
                // Height is width divided by mBannerRatio and cut to an integer, for example 1080
                // / 1.5 = 720.
                val bannerHeight = (fragment.mBannerIv.width / fragment.mBannerRatio).toInt()
                layoutParams.height = bannerHeight
                fragment.mBannerHeight = bannerHeight
                // The top margin is the old height minus the new one, for example 800 - 720 = 80,
                // which pushes the banner down so its bottom stays in place; it turns negative
                // when the banner grows.
                layoutParams.topMargin = height - bannerHeight
                fragment.mBannerIv.layoutParams = layoutParams
            }
            ActionType.showInputLayout -> {
                val editText = target as COUIEditText
                // Focus is requested first so the editor is the focused view when the soft
                // keyboard is asked for.
                editText.requestFocus()
                ( editText.context.getSystemService("input_method") as InputMethodManager).showSoftInput(
                    editText,
                    1
                )
            }
            ActionType.clearEqInfoDeleteList -> {
                val fragment = target as CustomEqFragment
                // Only the pending delete buffer is emptied; the log text names it
                // mEqInfoDeleteList.
                fragment.eqListBuffer.clear()
                Logger2.log(5, "CustomEqFragment", "mEqInfoDeleteList.clear")
            }
            ActionType.onSelectSingle -> {
                EqualizerItem.onSelectSingle((target as EqualizerItem))
            }
            ActionType.onChecked -> {
                PersonalNoiseItem.onChecked((target as PersonalNoiseItem))
            }
            ActionType.checkReadPhoneStatePermission -> {
                val fragment = target as ZenModeFragment
                // The permission request is launched only when isAdded() returns true.
                if (fragment.isAdded) {
                    // The launcher is asked for READ_PHONE_STATE with a null options argument.
                    fragment.permissionLauncher.launch("android.permission.READ_PHONE_STATE", null)
                }
            }
            ActionType.onClick -> {
                val fragment = target as FindDeviceFragment
                val string = fragment.permissionRationale
                // A dialog that is already showing is dismissed first, and the show call below
                // displays it again.
                if (fragment.alertDialog != null && fragment.alertDialog!!.isShowing()) {
                    fragment.alertDialog!!.dismiss()
                }
                // The dialog is built once and cached; it is not cancelable, so only its two
                // buttons close it.
                if (fragment.alertDialog == null) {
                    val alertDialogBuilder = AlertDialogBuilder(
                        fragment.requireContext(),
                        R.style.COUIAlertDialog_BottomWarning
                    )
                    alertDialogBuilder.setTitle(
                        fragment.getString(
                            R.string.melody_common_permission_statement
                        )
                    )
                    // The grant button passes the fragment with code 7 to the dialog action
                    // listener, while refusing uses the find-device dismiss listener.
                    alertDialogBuilder.setPositiveButton(
                        fragment.getString(
                            R.string.melody_common_grant_authorization
                        ), WelleVelDialogActionListener(fragment, 7)
                    )
                    alertDialogBuilder.setNegativeButton(
                        fragment.getString(
                            R.string.melody_common_temporary_refuse
                        ), DismissListener.DISMISS_FIND_DEVICE
                    )
                    alertDialogBuilder.setCancelable(false)
                    fragment.alertDialog = alertDialogBuilder.create()
                }
                // The message is set on every run, so a cached dialog always shows the fragment's
                // current permission rationale.
                fragment.alertDialog!!.setMessage(string)
                fragment.alertDialog!!.show()
            }
            ActionType.onAnimationEnd -> {
                val fragment = target as GoldHearingDetectFragment
                // The safe call skips hiding when there is no prepare image; the animated view is
                // made fully opaque either way.
                fragment.prepareImage?.setVisibility(
                    View.GONE
                )
                fragment.animView.setAlpha(1.0f)
            }
            ActionType.finish -> {
                (target as HearingEnhancementActivity).finish()

            }
            // Asks the decor view to dispatch window insets again.
            ActionType.getWindowInsetsState -> {
                (target as HearingEnhancementActivity).window.decorView.requestApplyInsets()
            }
            ActionType.countdown -> {
                val fragment = target as HearingEnhancementDetectingFragment
                // Buttons are made clickable again before the fragment switches to the info for
                // its current task.
                fragment.buttonsClickable = true
                fragment.switchCurrentNodeEnhancementInfo(fragment.currentTask)
            }
            ActionType.onFinish -> {
                val task = target as CountdownTask
                var outerHostCompatActivity: Activity? = null
                var context: Context? = task.owner.activity
                // Follows the baseContext chain until it reaches an Activity; an Activity is
                // itself a ContextWrapper, so it is found on the first check, and a null or
                // non-wrapper context ends the search with nothing found.
                while (context is ContextWrapper) {
                    if (Activity::class.java.isInstance(context)) {
                        outerHostCompatActivity = context as Activity
                        break
                    }
                    context = context.baseContext
                }
                // The timeout handling runs only for a live Activity. They are skipped when none is found or
                // it is finishing or destroyed.
                if (outerHostCompatActivity == null
                    || outerHostCompatActivity.isFinishing()
                    || outerHostCompatActivity.isDestroyed()
                ) {
                } else {
                    // The timer is cancelled before the interrupt dialogs are dismissed.
                    task.owner.cancelTimer()
                    task.owner.dismissInterruptDialogs()
                }
            }
            ActionType.switchToEarScanFragment -> {
                val fragment = target as BriroMexPrepareDetectFragment
                val activity = fragment.mActivity as HearingEnhancementActivity?
                val detectionId = fragment.mDetectionId
                // The detection id is put on the activity's intent before the fragment switch, so
                // it is already there when EarScanFragment is created.
                activity!!.getIntent().putExtra("detection_id", detectionId)
                // The switch uses the open-slide enter and exit animations.
                activity.switchFragment(
                    EarScanFragment::class.java.name,
                    R.anim.coui_open_slide_enter,
                    R.anim.coui_open_slide_exit
                )
                Logger2.debug("HearingEnhancementActivity", "switchToEarScanFragment ok")
            }
            else -> {
                // every other type restores the text view's max lines
                val textView = target as ExpandedTextView
                // Sets the inner text view's max lines to the value kept on the wrapper.
                textView.textView.setMaxLines(textView.maxLines)
            }
        }
    }

    /**
     * Codes 0 to 22 each appear once; they are plain vals rather than const, so the when in run()
     * compares them at runtime, and a duplicate value would send both names to the earlier branch.
     */
    object ActionType {
        val AgentConnection = 0
        val showCollectMusicFunctionModifyDialog = 3
        val enterMultiConnectionGuideFragment = 6
        val addKeepScreenOnFlag = 8
        val countdown = 20
        val switchToEarScanFragment = 22
        val onClick = 16
        val onSelectSingle = 13
        val syncHostTriangleVersionInfo = 2
        val getWindowInsetsState = 19
        val initMyDeviceRepository = 1
        val clearEqInfoDeleteList = 12
        val onResume = 9
        val initHeadImageSize = 10
        val showAppBarMoreMenuPopup = 5
        val onFinish = 21
        val finish = 18
        val showInputLayout = 11
        val onStart = 7
        val checkReadPhoneStatePermission = 15
        val onAnimationEnd = 17
        val onChecked = 14
        val showTurnAutoSwitchOnDialogIfNeed = 4
    }
}
