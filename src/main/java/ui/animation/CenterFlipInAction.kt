/*
 * Drops a view from 1000 px above to y 0 while shrinking it from 1.3x to normal size, with three
 * animators sharing one curve and a one-second duration in one set. The view is hidden first, and
 * the set's listener gets the view and a future over that same set.
 */
package ui.animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.PathInterpolator
import animation.AnimatorFuture
import com.oplus.melody.component.discovery.AnimatorVisibilityCompletionListener

object CenterFlipInAction : (View) -> Unit {
    override fun invoke(view: View) {
        val pathInterpolator = PathInterpolator(0.1f, 0.0f, 0.3f, 1.0f)
        // View.Y is top plus translationY, so the view ends with its top at the parent's y 0.
        val animator = ObjectAnimator.ofFloat(view, View.Y, *floatArrayOf(-1000.0f, 0.0f))
        val animator2 = ObjectAnimator.ofFloat(view, View.SCALE_X, *floatArrayOf(1.3f, 1.0f))
        val animator3 = ObjectAnimator.ofFloat(view, View.SCALE_Y, *floatArrayOf(1.3f, 1.0f))
        animator.interpolator = pathInterpolator
        animator2.interpolator = pathInterpolator
        animator3.interpolator = pathInterpolator
        animator.duration = 1000L
        animator2.duration = 1000L
        animator3.duration = 1000L
        view.visibility = View.INVISIBLE
        val animatorSet = AnimatorSet()
        val animatorFuture = AnimatorFuture(animatorSet)
        animatorSet.addListener(AnimatorVisibilityCompletionListener(view, animatorFuture))
        animatorSet.playTogether(*arrayOf(animator, animator2, animator3))
        animatorSet.start()
    }
}
