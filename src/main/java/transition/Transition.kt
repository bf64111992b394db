package transition

import coil.request.ImageResult
import coil.transition.TransitionTarget

/**
 * A transition that passes the result of a request on to its target.
 */
interface Transition {

    /**
     * Hands the image of [input] to [target].
     */
    suspend fun transform(target: TransitionTarget, input: ImageResult)
}
