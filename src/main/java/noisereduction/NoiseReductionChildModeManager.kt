/*
 * Keeps the child rows of the noise-reduction list in step with the earphone state and sends the
 * user's mode choice to the earphone. updateModes creates a child item once per list index for
 * modes that have children, then switches the container to the item whose group holds the current
 * mode. switchChildItem picks one of three transitions (empty to item, item to empty, item to
 * item) based on which child is visible and which item is wanted. animType, animFuture and
 * pendingSwitchRunnable are shared by these paths and the completion callbacks, so a newer switch
 * can cancel or override one still running.
 */
package noisereduction

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.detail.DetailMainViewModel
import app.dispatch.DispatchRunnable
import app.livedata.MelodyThreads
import app.track.AppTrackHelper
import com.oplus.melody.alive.component.health.module.CallbackConsumer
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import btsdk.util.BtsdkUtils
import btsdk.util.BtsdkUtils.isEmptyOrNull
import noisereduction.NoiseReductionUtils.containsModeType
import com.coloros.oppopods.R
import diagnosis.ProductConfig.NoiseReductionMode
import download.ExceptionHandlingFunction
import kotlin.jvm.internal.Ref
import android.animation.ValueAnimator
import android.view.animation.PathInterpolator
import animation.AnimatorFuture
import app.listener.ViewAnimatorListener
import java.util.function.Consumer
import util.Logger2
import java.util.HashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

class NoiseReductionChildModeManager (private var mContext: Context
                                      , private var mViewModel: DetailMainViewModel
                                      ) : NoiseReductionChildItem.ItemClickListener {
    //蓝牙耳机的值
    private var noiseReductionVO: EarphoneNoiseState? = null

    /** The earphone noise state of the last updateModes, null before it. */
    fun getNoiseState(): EarphoneNoiseState? = noiseReductionVO

    fun getContext(): Context = mContext

    /**
     * Future of the last set command; it is cancelled before the next selection replaces it.
     */
    private var pendingCommand: CompletableFuture<SetCommandDTO>? = null

    /**
     * Future of the collapse or expand currently running, kept so a newer switch can check it and
     * cancel it.
     */
    var animFuture: CompletableFuture<Int>? = null

    /**
     * While this is null, switchChildItem does nothing, so it must be set before updateModes can
     * show any row.
     */
    var container : ViewGroup? = null
    /**
     * Compared with the newly selected view in the item-to-item switch to decide whether a running
     * animation must be cancelled.
     */
    var currentView: View? = null
    val animType = AtomicInteger(ANIM_EMPTY)

    /**
     * Items are cached by list index and never replaced, so a later call with a different mode at
     * the same index reuses the first item.
     */
    private val childItems = HashMap<Int, NoiseReductionChildItem?>()
    private var pendingSwitchRunnable: Runnable? = null

    override fun onModeSelected(item: NoiseReductionChildItem, mode: NoiseReductionMode?) {
        Logger2.logDebug(TAG, "onNoiseReductionClick mode = ${mode?.protocolIndex}")
        if (mode == null) {
            return
        }
        // Cancelling the earlier command makes its accept stage complete exceptionally instead of
        // running, so only the latest choice reaches the success path.
        pendingCommand?.cancel(true)
        pendingCommand = EarphoneRepository.getInstance().setDeviceTwoValues(
            mViewModel.address, mode.modeType, mode.protocolIndex)
        pendingCommand?.let { cf ->
            cf.thenAccept(
                Consumer { setCommandDTO: SetCommandDTO? ->
                        if (mContext == null || setCommandDTO == null || TextUtils.isEmpty(setCommandDTO.address)
                            || setCommandDTO.address != mViewModel.address) {
                            return@Consumer
                        }
                        val response = Ref.IntRef().apply {
                            element = setCommandDTO.setCommandStatus
                            // Any nonzero status counts as failure: the item is unbound and a
                            // toast is shown on the main thread, and no click is tracked.
                            if (element != 0) {
                                MelodyThreads.runOnMainThread { onSetCommandFailed(item) }
                                return@Consumer
                            }
                            // The function click is tracked only when the status is 0.
                            AppTrackHelper.trackFunClick(mViewModel.productId
                                , mViewModel.address
                                , EarCapabilityUtils.getFirmwareVersion(mViewModel.getEarphone(mViewModel.address))
                                , 4
                                , mode.modeType.toString())
                        }
                    })?.also { future ->
                @Suppress("UNCHECKED_CAST")
                future.exceptionally(ExceptionHandlingFunction(this, item, 3) as java.util.function.Function<Throwable, Void>)
            }
        }
    }

    /**
     * Completion handler for the collapse future; whenComplete runs it whether the animation
     * finished, failed or was cancelled.
     */
    class SwitchToEmptyCallback(private val manager : NoiseReductionChildModeManager
                                , private val parent: ViewGroup): (Int?, Throwable?) -> Unit {

        override fun invoke(result: Int?, error: Throwable?) {
            Logger2.logDebug(TAG, "whenComplete switch item to empt 3 mCurrentAnimType:${manager.animType.get()}")
            // It only hides the rows if animType is still ANIM_COLLAPSE. A later switch resets
            // animType to ANIM_EMPTY, and the stale callback must then leave alone the row that
            // switch showed.
            if (manager.animType.get() == ANIM_COLLAPSE) {
                manager.hideAllChildren(parent)
                manager.animType.set(ANIM_EMPTY)
            }
        }

    }

    /**
     * Completion handler for an expand from empty. Unlike the collapse callback it does not check
     * animType, so every call ends with the referenced view shown.
     */
    class SwitchFromEmptyCallback(private val manager : NoiseReductionChildModeManager
                                  , private val parent: ViewGroup
                                  , private val viewRef: Ref.ObjectRef<View>
                                  ): (Int?, Throwable?) -> Unit {
        override fun invoke(result: Int?, error: Throwable?) {
            Logger2.logDebug(TAG, "whenComplete switch item from empty")
            // Hiding all rows first leaves the referenced view as the only visible child, which
            // switchChildItem's visible-child scan relies on.
            manager.hideAllChildren(parent)
            viewRef.element.visibility = View.VISIBLE
            // WRAP_CONTENT undoes the fixed heights the animation set, so the row takes its
            // natural size.
            viewRef.element.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            viewRef.element.requestLayout()
            manager.animType.set(ANIM_EMPTY)
        }
    }

    /**
     * A null or empty list returns before noiseReductionVO is stored, so getNoiseState keeps the
     * previous value.
     */
    fun updateModes(modes: List<NoiseReductionMode>?, currentModeType: Int, mNoiseReductionVO: EarphoneNoiseState) {
        if (isEmptyOrNull(modes)) {
            return
        }
        this.noiseReductionVO = mNoiseReductionVO
        var pos = -1
        for ((i, mode) in modes!!.withIndex()) {
            // pos keeps the last matching index. It is set before the childless skip, so a
            // childless mode can still be current and lead to an empty switch.
            if (containsModeType(mode, currentModeType)) {
                pos = i
            }
            if (isEmptyOrNull(mode.childrenMode)) {
                continue
            }
            if (!childItems!!.containsKey(i)) {
                var item : NoiseReductionChildItem?
                when (mode.modeType) {
                    // Type 5 always gets a NoiseReductionSelectItem. Type 2 gets a
                    // VocalEnhancementItem only if one of its children has type 6, and otherwise
                    // gets no item.
                    5 -> item = NoiseReductionSelectItem(
                        mContext
                        , mViewModel
                        , mode)
                    2 -> {
                        val childrenList: List<NoiseReductionMode> = mode.childrenMode
                        val filteredList = childrenList.filter { subModel ->
                            subModel.modeType == 6
                        }
                        item = if (filteredList.isNotEmpty()) {
                            VocalEnhancementItem(
                                mContext
                                , mViewModel
                                , mode)
                        } else {
                            null
                        }
                    }
                    else -> item = null
                }
                // A mode without an item leaves no map entry, so childItems[pos] later yields
                // null.
                if (item == null) continue
                item.listener = this
                childItems[i] = item
            }
        }
        if (pos != -1) {
            // Example: with modes [type 1 without children, type 5 with children] and current type
            // 1, pos is 0, childItems[0] is null, and the visible row collapses to empty.
            switchChildItem(childItems[pos], currentModeType, mNoiseReductionVO)
        }
    }

    /**
     * A failed set command (nonzero status): the item is unbound from the known noise state and a
     * failure toast is shown.
     */
    private fun onSetCommandFailed(item: NoiseReductionChildItem) {
        // The unbind is skipped when no noise state has been stored yet.
        noiseReductionVO?.let { item.onUnbind(it) }
        BtsdkUtils.showToastRes(mContext, R.string.melody_ui_detail_main_set_noise_reduction_failed)
    }

    /**
     * Collapses the visible child to zero height (the mirror of the expand in switch-from-empty),
     * then hides the children through SwitchToEmptyCallback.
     */
    private fun collapseToEmpty(visibleViewRef: Ref.ObjectRef<View?>, parent: ViewGroup) {
        // A null visible view means there is nothing to collapse, and no state changes.
        val view = visibleViewRef.element ?: return
        // The runnable is now running, so it is cleared and a later switch will not try to remove
        // it.
        pendingSwitchRunnable = null
        // Any running expand or collapse is cancelled before animType is claimed for this
        // collapse.
        animFuture?.cancel(true)
        animType.set(ANIM_COLLAPSE)
        val animatorRef = Ref.ObjectRef<ValueAnimator>()
        // The animation runs from the current measured height to 0; for example, a 240-pixel row
        // goes from 240 to 0 over 417 ms.
        val animator = ValueAnimator.ofFloat(view.height.toFloat(), 0.0f)
        animatorRef.element = animator
        animator.duration = 417L
        animator.interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
        animator.addUpdateListener(ViewAnimatorListener(view, 1))
        val future = AnimatorFuture(animator)
        // animatorRef already holds the animator, so the listener's cancel handler can detach the
        // update listeners.
        animator.addListener(ItemCollapseListener(view, future, animatorRef))
        animator.start()
        animFuture = future
        val callback = SwitchToEmptyCallback(this, parent)
        // If the future was cancelled by a newer switch, that switch has reset animType, and the
        // callback does not hide anything.
        future.whenComplete { result, error -> callback(result, error) }
    }

    /**
     * 隐藏所有子项
     */
    private fun hideAllChildren(container: ViewGroup) {
        for (i in 0 until container.childCount) {
            // GONE rather than INVISIBLE, so hidden rows take no space in the container.
            container.getChildAt(i).visibility = View.GONE
        }
    }

    /**
     * Chooses the transition from the container's first visible child and the wanted item; a null
     * container makes this a no-op.
     */
    private fun switchChildItem(item: NoiseReductionChildItem?, position: Int?, data: EarphoneNoiseState) {
        container?.let { parent ->
            // 查找当前可见的子项
            val visibleViewRef = Ref.ObjectRef<View?>()
            var visibleView: View? = null
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                // Only the first VISIBLE child counts. The branches and callbacks hide every other
                // child, so at most one child is visible.
                if (child.visibility == View.VISIBLE) {
                    visibleView = child
                    break
                }
            }
            visibleViewRef.element = visibleView
            when {
                visibleView == null && item != null -> {
                    Logger2.logDebug(TAG, "command switch item from empty, mCurrentAnimType = ${animType.get()}")
                    val selectedViewRef = Ref.ObjectRef<View?>()
                    selectedViewRef.element = item.getItemView(parent, position, data)
                    // If no expand is running, the expand is posted to the new view's message
                    // queue through DispatchRunnable.
                    if (animType.get() != ANIM_EXPAND) {
                        selectedViewRef.element?.post(DispatchRunnable(
                            this@NoiseReductionChildModeManager, selectedViewRef, parent, 6))
                    } else {
                        // If an expand is already running, it is cancelled and the target is shown
                        // directly, so two expands never compete for the container.
                        animFuture?.cancel(true)
                        hideAllChildren(parent)
                        selectedViewRef.element?.layoutParams?.height =
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        selectedViewRef.element?.visibility = View.VISIBLE
                        animType.set(ANIM_EMPTY)
                    }
                }
                visibleView != null && item == null -> {
                    Logger2.logDebug(TAG, "command switch item to empty mCurrentAnimType:${animType.get()}")
                    // Skipped while a collapse is running, so repeated calls do not restart it.
                    if (animType.get() != ANIM_COLLAPSE) {
                        // Any earlier posted collapse is removed first, so at most one is queued.
                        pendingSwitchRunnable?.let { runnable -> visibleViewRef.element?.removeCallbacks(runnable) }
                        pendingSwitchRunnable = Runnable { collapseToEmpty(visibleViewRef, parent) }
                        visibleViewRef.element?.post(pendingSwitchRunnable)
                    }
                }
                // Switches between two items immediately, with no animation: the pending collapse
                // is dropped, and every child is hidden before the selected view is shown.
                visibleView != null && item != null -> {
                    Logger2.logDebug(TAG, "command switch between to ChildItem mSwitchEmptyRunnable:${pendingSwitchRunnable != null}")
                    var selectedView: View?
                    // 清除之前未执行的切换到空项的回调
                    pendingSwitchRunnable?.let { runnable ->
                        visibleViewRef.element?.removeCallbacks(runnable)
                        pendingSwitchRunnable = null
                    }
                    selectedView = item.getItemView(parent, position, data)
                    Logger2.logDebug(TAG, "switch between to ChildItem mAnimFeature?.isDone = ${animFuture?.isDone}, mCurrentAnimType = ${animType.get()}")
                    // This is true only for an existing, unfinished future; when the future is
                    // null, the cancel is skipped.
                    if (animFuture?.isDone == false
                        && (animType.get() == ANIM_COLLAPSE
                                || currentView != selectedView)) {
                        animFuture?.cancel(true)
                    }
                    hideAllChildren(parent)
                    // The old view's height is reset as well, since a cancelled collapse may have
                    // left it at a partial or zero height.
                    visibleViewRef.element?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    selectedView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    selectedView?.visibility = View.VISIBLE
                    // Resetting to ANIM_EMPTY also makes any late SwitchToEmptyCallback skip its
                    // hide.
                    animType.set(ANIM_EMPTY)
                    // 重新布局容器
                    parent.requestLayout()
                }
                else -> {}
            }
        }
    }

    companion object {
        private const val TAG = "NoiseReductionChildModeManager"
        /**
         * animType values: ANIM_EMPTY when idle, ANIM_COLLAPSE while a collapse to empty runs, and
         * ANIM_EXPAND, which the empty-to-item branch checks to detect an expand in progress.
         */
        const val ANIM_EMPTY: Int = 0
        const val ANIM_COLLAPSE: Int = 1
        const val ANIM_EXPAND: Int = 2
    }
}
