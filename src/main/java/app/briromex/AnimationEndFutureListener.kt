/*
 * Animator listener that ties a view fade to a future: on start it makes the view transparent and
 * visible, and on end it completes the future with 0.
 */
package app.briromex

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import java.util.concurrent.CompletableFuture

class AnimationEndFutureListener(
    private val view: View,
    private val future: CompletableFuture<Int>
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        future.complete(0)
    }

    override fun onAnimationStart(animation: Animator) {
        view.alpha = 0.0f
        view.visibility = View.VISIBLE
    }
}
