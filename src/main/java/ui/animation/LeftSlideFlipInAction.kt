/*
 * Moves a view in from 1500 px left along a dip: X goes from -1500 to 0 while Y goes from 0 to 250
 * over 1600 ms, then Y returns from 250 to 0 over 900 ms, so the whole run takes 2500 ms.
 */
package ui.animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.PathInterpolator
import animation.AnimatorFuture
import com.oplus.melody.component.discovery.AnimatorVisibilityListener

object LeftSlideFlipInAction : (View) -> Unit {
    override fun invoke(view: View) {
        val pathInterpolator = PathInterpolator(0.34f, 0.0f, 0.66f, 1.0f)
        val animator = ObjectAnimator.ofFloat(view, View.X, *floatArrayOf(-1500.0f, 0.0f))
        val animator2 = ObjectAnimator.ofFloat(view, View.Y, *floatArrayOf(0.0f, 250.0f))
        // Starts from 250, which is where the first phase left Y.
        val animator3 = ObjectAnimator.ofFloat(view, View.Y, *floatArrayOf(250.0f, 0.0f))
        animator.interpolator = pathInterpolator
        animator2.interpolator = pathInterpolator
        animator3.interpolator = pathInterpolator
        animator.duration = 1600L
        animator2.duration = 1600L
        animator3.duration = 900L
        view.visibility = View.INVISIBLE
        val animatorSet = AnimatorSet()
        val animatorSet2 = AnimatorSet()
        val animatorFuture = AnimatorFuture(animatorSet2)
        // The listener sits only on the inner first phase, while the future wraps the outer
        // sequence, which is the one started.
        animatorSet.addListener(AnimatorVisibilityListener(view, animatorFuture))
        animatorSet.playTogether(*arrayOf(animator, animator2))
        animatorSet2.playSequentially(*arrayOf(animatorSet, animator3))
        animatorSet2.start()
    }
}
