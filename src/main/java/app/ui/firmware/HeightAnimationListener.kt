/*
 * Update listener that sets the view's height to the animator's current float, truncated to an
 * Int, and requests layout on every frame; both mode branches do the same thing.
 */
package app.ui.firmware

import android.animation.ValueAnimator
import android.view.View

/**
 * 通用高度动画监听器
 */
class HeightAnimationListener(
    private val view: View,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                view.layoutParams.height = (animation.animatedValue as Float).toInt()
                view.requestLayout()
            }
            else -> {
                view.layoutParams.height = (animation.animatedValue as Float).toInt()
                view.requestLayout()
            }
        }
    }
}
