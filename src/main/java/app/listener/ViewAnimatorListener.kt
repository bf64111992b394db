/*
 * Applies each animated value to a view: mode 1 drives its height, and any other mode drives its
 * alpha.
 */
package app.listener

import android.animation.ValueAnimator
import android.view.View

class ViewAnimatorListener(
  private val view: View,
  private val mode: Int,
) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animator: ValueAnimator) {
    when (mode) {
      0 -> {
        if (animator.animatedValue != null) {
          view.alpha = animator.animatedValue as Float
        }
      }
      1 -> {
        // The float is truncated, so 120.7 gives a height of 120 pixels. requestLayout makes the
        // new height take effect.
        view.layoutParams.height = (animator.animatedValue as Float).toInt()
        view.requestLayout()
      }
      else -> {
        if (animator.animatedValue != null) {
          view.alpha = animator.animatedValue as Float
        }
      }
    }
  }
}
