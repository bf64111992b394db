/*
 * Lifecycle listener for an expand animation: the view starts transparent and VISIBLE, and whether
 * the animation ends or is cancelled, its height returns to WRAP_CONTENT with a new layout pass.
 */
package app.ui.firmware

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * 展开动画监听器
 */
class ExpandAnimatorListener(
    private val view: View
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.requestLayout()
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.requestLayout()
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        // Alpha is set to 0 here, and nothing in this listener raises it again.
        view.alpha = 0f
        view.visibility = View.VISIBLE
    }
}
