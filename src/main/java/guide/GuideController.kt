/*
 * Keeps the state for one guide panel on a detail screen host. showGuide records the fragment
 * manager, entrance mode and address, refills the shared arguments Bundle and hands a
 * DeferredActionRunnable to the common pool, so it returns before that runnable runs. startGuide
 * replaces the panel with a fresh DismissNotifyDialogFragment and attaches a GuideConstants
 * listener whose callbacks schedule runnables and dismiss the panel. Every field is @JvmField, so
 * Java callers read and write them directly with no accessors.
 */
package guide

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.melody.ui.component.control.guide.GuideConstants
import app.detail.DetailMainViewModel
import ge.DismissNotifyDialogFragment
import app.ui.preference.DeferredActionRunnable
import app.livedata.MelodyThreads
import java.util.concurrent.ForkJoinPool

class GuideController(@JvmField val host: DetailMainViewModel?) {


    @JvmField
    var fragmentManager: FragmentManager? = null
    @JvmField
    var entranceMode: GuideConstants.EntranceMode? = null
    @JvmField
    var shouldShowGuide = false
    @JvmField
    var deviceAddress: String? = null
    @JvmField
    var panelVisible = false
    @JvmField
    var showGuide: COUIBottomSheetDialogFragment? = null
    @JvmField
    val arguments = Bundle()
    @JvmField
    var startGuide: GuideConstants? = null

    /**
     * 显示引导页
     */
    fun showGuide(
        fragmentManager: FragmentManager,
        colorId: Int?,
        productId: String?,
        mac: String?,
        deviceName: String?,
        entranceMode: GuideConstants.EntranceMode
    ) {
        this.fragmentManager = fragmentManager
        this.entranceMode = entranceMode;
        this.deviceAddress = mac
        // The same Bundle is reused on every call, so without clearing it a null colorId,
        // productId, mac or deviceName would leave the previous call's value in place.
        arguments.clear()
        colorId?.let {
            arguments.putInt("product_color", it)
        }
        productId?.let {
            arguments.putString("product_id", it)
        }
        mac?.let {
            arguments.putString("device_mac_info", it)
        }
        deviceName?.let {
            arguments.putString("device_name", it)
        }
        // route_value is always written, as the enum constant's name string.
        arguments.putString("route_value", entranceMode.name)
        // The host may be null, and then this call is skipped.
        host?.updateDialogState(128, 128)
        ForkJoinPool.commonPool()
            .execute(DeferredActionRunnable(this, fragmentManager, 15))
    }

    fun dismissPanel() {
        // Does nothing when no panel exists or it is not attached to a fragment manager.
        showGuide?.takeIf { it.isAdded }?.apply {
            dismiss()
        }
    }

    fun startGuide(shouldShowGuide: Boolean) {
        this.shouldShowGuide = shouldShowGuide
        startGuide = GuideConstants()
        // The previous panel is dismissed when it is added, before showGuide is replaced.
        showGuide?.takeIf { it.isAdded }?.apply {
            dismiss()
        }
        // The listener gets both the controller and the new fragment, so dismiss handling can tell
        // which panel it belongs to.
        showGuide = DismissNotifyDialogFragment().also {
            it.dismissListeners.add(GuideDismissListener(this, it))
        }
        startGuide?.guideListener = object : GuideConstants.GuideListener {
            override fun onShow() {
                // onShow always hands off to the common pool. onFinish and onRoute post to the
                // main handler 300 ms later, and only when startGuide was given true. All three
                // dismiss the panel afterwards.
                ForkJoinPool.commonPool().execute(GuideShowRunnable(this@GuideController, 1))
                showGuide?.dismiss()

            }

            override fun onFinish() {
                // shouldShowGuide is read when the callback fires, not when the listener was
                // built.
                if (this@GuideController.shouldShowGuide) {
                    MelodyThreads.SerialExecutors.mainHandler
                        .postDelayed(GuideFinishRunnable(this@GuideController, 0), 300)
                }
                showGuide?.dismiss()

            }

            override fun onRoute() {
                if (this@GuideController.shouldShowGuide) {
                    MelodyThreads.SerialExecutors.mainHandler
                        .postDelayed(GuideRouteRunnable(this@GuideController, 1), 300)

                }
                showGuide?.dismiss()

            }
        }
    }

}
