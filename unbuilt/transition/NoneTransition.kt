package transition

import app.preference.f_2
import app.preference.j_2
import app.preference.n_2
import transition.c_2

internal object NoneTransition : Transition {

    override suspend fun transform(target: c_2, input: j_2) {
        // Any other input type is ignored, so the target receives nothing.
        if (input is n_2) {
            target.d(input.a)
        } else if (input is f_2) {
            target.e(input.a())
        }
    }

    override fun toString(): String = "coil.transition.NoneTransition"
}
