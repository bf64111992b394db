/*
 * Starts a new FarToNearWideAnimation on the view without changing its visibility first.
 */
package ui.animation

import android.view.View

object FarToNearAction : (View) -> Unit {
    override fun invoke(view: View) {
        view.startAnimation(FarToNearWideAnimation())
    }
}
