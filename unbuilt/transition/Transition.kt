package transition

import app.preference.j_2
import transition.c_2

/**
 * A transition that passes the result of a request on to its target.
 */
interface Transition {

    /**
     * Hands the image of [input] to [target].
     */
    suspend fun transform(target: c_2, input: j_2)
}
