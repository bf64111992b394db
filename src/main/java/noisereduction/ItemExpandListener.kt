/*
 * Animator listener for expanding an item. It makes the view visible when the animation starts and
 * completes the shared future with View.VISIBLE when it ends. On cancel it only detaches the
 * animator's update listeners.
 */
package noisereduction

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import util.Logger2
import java.util.concurrent.CompletableFuture

internal class ItemExpandListener(private val view: View
                                  , private val future: CompletableFuture<Int>
                                  , private val animator: ValueAnimator) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        Logger2.logDebug("NoiseReductionContentUtils", "doItemExpand onAnimationCancel")
        animator.removeAllUpdateListeners()
    }

    override fun onAnimationEnd(animation: Animator) {
        Logger2.logDebug("NoiseReductionContentUtils", "doItemExpand onAnimationEnd")
        future.complete(View.VISIBLE)
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        Logger2.logDebug("NoiseReductionContentUtils", "doItemExpand onAnimationStart")
        // Visibility is set at the start rather than the end, so the growing view is drawn for the
        // whole expand.
        view.visibility = View.VISIBLE
    }
}
