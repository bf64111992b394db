/*
 * Status updates from the receiver become messages on a main-looper handler, so page and feedback
 * changes run on the main thread, one at a time, in message order. A success marks the current
 * page, hides the feedback after 2 s and moves to the next page after 3 s. Each page move reads
 * that page's action, ear type, step code and button from guideVO and refreshes the adapter 200 ms
 * later. The lateinit pager, adapter, guideVO and view model must be set before any message
 * arrives. currentPage starts at -1, so the first page move goes to page 0.
 */
package control.guide

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.viewpager2.widget.ViewPager2
import com.oplus.melody.ui.component.control.guide.WelleVelFragment
import app.wellevel.CommandStatus
import app.wellevel.WelleVelViewModel
import app.wellevel.ControlPageGroup
import navigation.MelodyUiManager
import util.AppContext

/**
 * 控制指引页控制器，根据指令状态展示操作反馈，并切换指引页，
 * 最后一页完成后跳转至完成页
 */
class WelleVelController: ControlCommandReceiver() {
    var activity: Activity? = null
    lateinit var guideViewPager: ViewPager2
    var pageCount = 0
    var productColor: String? = null
    var deviceName: String? = null
    var productId: String? = null
    var deviceMacAddress: String? = null
    var routeFlag = false
    lateinit var pageAdapter: WelleVelFragment.GuidePageAdapter
    lateinit var guideVO: ControlPageGroup
    lateinit var welleVelVM: WelleVelViewModel
    /**
     * The callback holds this controller, and every message sent to this handler runs on the main
     * looper.
     */
    var mainHandler = Handler(Looper.getMainLooper(), GuideMessageCallback(this))
    var pageAction: Int = -1
    var pageEarType: Int = -1
    var guideStepCode: Int = -1
    var guideButton: Int = -1
    /**
     * Holds -1 before the first page move, and status messages are dropped while it is -1. It
     * equals pageCount after the last page, and the guard in handleMessage then drops every later
     * message.
     */
    var currentPage : Int = -1

    /**
     * Reads controller.currentPage when it runs, not when it is posted, so it always refreshes the
     * page that is current at that moment.
     */
    class GuidePageSwitchTask(private var controller: WelleVelController) : Runnable {
        override fun run() {
            controller.pageAdapter.notifyPageChanged(0, controller.currentPage)
        }
    }

    /**
     * operationStatus 0 sends a success message and 1 sends a failure message; any other value is
     * ignored.
     */
    override fun onStatusChanged(commandStatus: CommandStatus) {
        when (commandStatus.operationStatus) {
            0 -> mainHandler.sendEmptyMessage(GuideMessageCallback.EAR_TAP_SUCCESS)
            1 -> mainHandler.sendEmptyMessage(GuideMessageCallback.EAR_TAP_FAILED)
        }
    }

    override fun onControlAction(action: Int) {

    }

    class GuideMessageCallback(private var controller: WelleVelController) : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            controller.apply {
                // With pageCount 3, pages 0 to 2 are shown; the third move sets currentPage to 3,
                // which opens the finish route, and from then on this check ends every message.
                if (currentPage >= pageCount) return true
                when (msg.what) {
                    SCROLL_TO_NEXT_PAGE -> {
                        currentPage++
                        if (currentPage < pageCount) {
                            guideViewPager.setCurrentItem(currentPage, true)
                            guideVO.controlPages[currentPage].let {
                                // Integer.decode accepts decimal, 0x or # hex, and leading-zero
                                // octal, so "0x02" gives 2. A malformed string throws
                                // NumberFormatException.
                                pageAction = Integer.decode(it.action)
                                pageEarType = Integer.decode(it.earType)
                                guideStepCode = it.guideStepCode
                                guideButton = it.button
                            }
                            mainHandler.postDelayed(GuidePageSwitchTask(this), 200)
                        }
                        // With pageCount 0, the first move takes currentPage from -1 to 0, skips
                        // this block and does not navigate; the guard above then drops every later
                        // message.
                        if (pageCount > 0 && currentPage == pageCount) {
                            welleVelVM.isSupported = true
                            if ("com.heytap.headset" == AppContext.context.packageName){
                                welleVelVM.pageIndex.value = 0
                            }
                            // Passes the device details as route arguments and routeFlag as the
                            // route_value3 extra, then finishes the guide activity after
                            // navigating.
                            MelodyUiManager.getInstance().buildRoute("/control/guide/finish")
                                .apply {
                                    withArgument("device_mac_info", deviceMacAddress)
                                    withArgument("product_id", productId)
                                    withArgument("device_name", deviceName)
                                    withArgument("product_color", productColor)
                                    this.intent.putExtra("route_value3", routeFlag)
                                    this.navigateInternal(activity!!, null, -1)
                                    activity?.finish()
                                }
                        }
                    }
                    // feedback：1 为操作成功，2 为操作失败
                    EAR_TAP_FAILED -> {
                        // A failure is dropped while a hide is still pending, before the first
                        // page, or when the current page already shows success.
                        if (mainHandler.hasMessages(HIDE_LOTTIE_LAYOUT)) return true
                        if (currentPage == -1) return true
                        if (pageAdapter.items[
                                currentPage
                            ].feedback
                            == 1
                        ) return true
                        pageAdapter.items[currentPage].feedback = 2
                        pageAdapter.notifyPageChanged(2,0)
                        mainHandler.sendEmptyMessageDelayed(HIDE_LOTTIE_LAYOUT, 2000)
                    }
                    EAR_TAP_SUCCESS -> {
                        // A success is dropped while a page move is pending, so repeated successes
                        // within 3 s cannot queue several moves and skip pages.
                        if (mainHandler.hasMessages(SCROLL_TO_NEXT_PAGE)) return true
                        if (currentPage == -1) return true
                        pageAdapter.items[currentPage].feedback = 1
                        pageAdapter.notifyPageChanged(1,0)
                        mainHandler.sendEmptyMessageDelayed(HIDE_LOTTIE_LAYOUT, 2000)
                        // Timeline from a success at t=0: the adapter is notified with 1 at once,
                        // with -1 at 2000 ms, and the page moves at 3000 ms.
                        mainHandler.sendEmptyMessageDelayed(SCROLL_TO_NEXT_PAGE, 3000)
                    }
                    HIDE_LOTTIE_LAYOUT ->
                        pageAdapter.notifyPageChanged(-1, 0)
                }
            }
            return true

        }

        companion object {
            const val EAR_TAP_SUCCESS = 3
            const val EAR_TAP_FAILED = 2
            const val HIDE_LOTTIE_LAYOUT = 4
            const val SCROLL_TO_NEXT_PAGE = 1
        }

    }
}
