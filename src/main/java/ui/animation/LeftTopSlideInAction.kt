/*
 * Brings a view in from the upper left while shrinking it: X goes from -200 to 0 and Y from -300
 * to 0 in parent coordinates, and both scales go from 1.5 to 1. All four animators share one curve
 * and run for 1500 ms together in one set.
 */
package ui.animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.PathInterpolator
import animation.AnimatorFuture
import com.oplus.melody.component.discovery.ShowViewAnimatorListener

object LeftTopSlideInAction : (View) -> Unit {
    override fun invoke(view: View) {
        val pathInterpolator = PathInterpolator(0.1f, 0.0f, 0.3f, 1.0f)
        val animator = ObjectAnimator.ofFloat(view, View.X, *floatArrayOf(-200.0f, 0.0f))
        val animator2 = ObjectAnimator.ofFloat(view, View.Y, *floatArrayOf(-300.0f, 0.0f))
        val animator3 = ObjectAnimator.ofFloat(view, View.SCALE_X, *floatArrayOf(1.5f, 1.0f))
        val animator4 = ObjectAnimator.ofFloat(view, View.SCALE_Y, *floatArrayOf(1.5f, 1.0f))
        animator.interpolator = pathInterpolator
        animator2.interpolator = pathInterpolator
        animator3.interpolator = pathInterpolator
        animator4.interpolator = pathInterpolator
        animator.duration = 1500L
        animator2.duration = 1500L
        animator3.duration = 1500L
        animator4.duration = 1500L
        view.visibility = View.INVISIBLE
        val animatorSet = AnimatorSet()
        val animatorFuture = AnimatorFuture(animatorSet)
        // The view is invisible at start, and nothing else here makes it visible again; the
        // listener gets the view and a future wrapping this same set.
        animatorSet.addListener(ShowViewAnimatorListener(view, animatorFuture))
        animatorSet.playTogether(*arrayOf(animator, animator2, animator3, animator4))
        animatorSet.start()
    }
}
