/*
 * Animator listener that sets the TextView's text to the given string when the animation starts.
 * Cancel and end only call the superclass, so the new text stays after either.
 */
package app.ui.firmware

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.TextView

/**
 * 通用文本动画监听器
 */
class TextAnimatorListener(
    private val textView: TextView,
    private val text: String
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        textView.text = text
    }
}
