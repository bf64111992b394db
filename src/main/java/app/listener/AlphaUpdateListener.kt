/*
 * Applies each animated value to a view's alpha and skips frames whose value is null.
 */
package app.listener

import android.animation.ValueAnimator
import android.view.View

class AlphaUpdateListener(
  private val view: View,
  private val mode: Int,
) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animator: ValueAnimator) {
    when (mode) {
      0 -> {
        if (animator.animatedValue != null) {
          // The cast expects the animator to produce Float values, as a ValueAnimator.ofFloat
          // does.
          view.alpha = animator.animatedValue as Float
        }
      }
      else -> {
        if (animator.animatedValue != null) {
          view.alpha = animator.animatedValue as Float
        }
      }
    }
  }
}
