/*
 * Completion handler that only logs the throwable under the view model's tag and ignores the
 * value.
 */
package app.wellevel

import util.Logger2

class LoadErrorHandler(private val viewModel: WelleVelViewModel) :
    (Void?, Throwable?) -> Unit {
    override fun invoke(value: Void?, throwable: Throwable?) {
        Logger2.error(viewModel.tag, "loadWelleVelResource: $throwable")
    }
}
