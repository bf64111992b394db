/*
 * Starts a new LeftFlipAnimation on the view and leaves its visibility unchanged.
 */
package ui.animation

import android.view.View

object LeftFlipInAction : (View) -> Unit {
    override fun invoke(view: View) {
        view.startAnimation(LeftFlipAnimation())
    }
}
