package app.briromex

import android.animation.ValueAnimator
import animation.AnimatorFuture
import app.listener.ViewAnimatorListener
import kotlin.jvm.internal.Lambda

class AlphaAnimationAction(
    private val fragment: GoldHearingDetectFragment
) : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Fades animView from 0 to 1 over 200 ms. The returned future completes with 0 at the end.
     * AnimationEndFutureListener makes the view visible at alpha 0 when the fade starts.
     */
    override fun invoke(p0: Any?): Any? {
        val rootResId = p0 as Int?
        return with(fragment.animView) {
            val animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(200)
            animator.interpolator = android.view.animation.PathInterpolator(0.4f, 0f, 0.6f, 1.0f)
            val future = AnimatorFuture(animator)
            animator.addUpdateListener(
                ViewAnimatorListener(this, 2)
            )
            animator.addListener(
                AnimationEndFutureListener(this, future)
            )
            animator.start()
            future
        }
    }
}
