/*
 * Slides a view in from 1200 px right to x 0 over one second, with the curve set through
 * PreferenceUtils and a listener given the view and a future wrapping the single animator.
 */
package ui.animation

import android.animation.ObjectAnimator
import android.view.View
import animation.AnimatorFuture
import app.ui.PreferenceUtils
import com.oplus.melody.component.discovery.CompletingAnimatorListener

object RightSlideInAction : (View) -> Unit {
    override fun invoke(view: View) {
        val animator = ObjectAnimator.ofFloat(view, View.X, *floatArrayOf(1200.0f, 0.0f))
        PreferenceUtils.setPathInterpolator(0.28f, 0.0f, 0.38f, 1.0f, animator)
        animator.duration = 1000
        view.visibility = View.INVISIBLE
        val animatorFuture = AnimatorFuture(animator)
        animator.addListener(CompletingAnimatorListener(view, animatorFuture))
        animator.start()
    }
}
