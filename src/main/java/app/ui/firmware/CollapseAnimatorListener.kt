/*
 * Lifecycle listener for a collapse animation: the view is shown fully opaque at the start and set
 * to GONE at the end or on cancel, and its height goes back to WRAP_CONTENT so a later expand can
 * measure it.
 */
package app.ui.firmware

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * 折叠动画监听器
 */
class CollapseAnimatorListener(
    private val view: View,
    private val topMargin: Ref.IntRef
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        view.visibility = View.GONE
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.visibility = View.GONE
        (view.layoutParams as LinearLayout.LayoutParams).topMargin = topMargin.element
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        view.alpha = 1f
        view.visibility = View.VISIBLE
    }
}
