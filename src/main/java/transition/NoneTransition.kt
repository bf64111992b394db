/*
 * Applies an image result to its target at once, with no animation: success results go to
 * onSuccess, error results go to onError, and other result types are ignored.
 */
package transition

import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult
import coil.transition.TransitionTarget

internal object NoneTransition : Transition {

    override suspend fun transform(target: TransitionTarget, input: ImageResult) {
        if (input is SuccessResult) {
            target.onSuccess(input.drawable)
        } else if (input is ErrorResult) {
            target.onError(input.drawable)
        }
    }

    override fun toString(): String = "coil.transition.NoneTransition"
}
