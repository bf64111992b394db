/*
 * Completes the given AnimatorFuture with 8 when the animation ends, so anything waiting on it
 * resumes.
 */
package app.briromex

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import animation.AnimatorFuture

class CompleteAnimationListener(
    private val result: AnimatorFuture
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        result.complete(8)
    }
}
