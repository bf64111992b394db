/*
 * Animator listener for collapsing an item. When the animation ends, it pins the view's layout
 * height at zero and completes the shared future with View.GONE, so code waiting on that future
 * knows the item is hidden. When the animation is cancelled, it pins the height at zero and
 * detaches the animator's update listeners.
 */
package noisereduction

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import util.Logger2
import kotlin.jvm.internal.Ref
import java.util.concurrent.CompletableFuture

internal class ItemCollapseListener(private val view: View
                                    , private val future: CompletableFuture<Int>
                                    , private val animatorRef: Ref.ObjectRef<ValueAnimator>) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        Logger2.logDebug("NoiseReductionContentUtils", "doItemCollapse onAnimationCancel")
        super.onAnimationCancel(animation)
        view.layoutParams.height = 0
        // The animator is read through the shared Ref, so the Ref's element must be set before the
        // animation can be cancelled.
        animatorRef.element.removeAllUpdateListeners()
    }

    override fun onAnimationEnd(animation: Animator) {
        Logger2.logDebug("NoiseReductionContentUtils", "doItemCollapse onAnimationEnd")
        view.layoutParams.height = 0
        future.complete(View.GONE)
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        Logger2.logDebug("NoiseReductionContentUtils", "doItemCollapse onAnimationStart")
    }
}
