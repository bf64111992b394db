/*
 * Reloads the ObtaTix list of its fragment whenever the current pop theme changes, ignoring the
 * theme value itself.
 */
package obtatix.ui

import kotlin.jvm.internal.Lambda
import util.Logger2

class CurrentPopThemeCallback(
    private val listFragment: ObtaTixListFragment
) : Lambda<Unit>(1), (String?) -> Unit {

    override fun invoke(theme: String?) {
        Logger2.log("ObtaTixListFragment", "getCurrentPopThemeLiveData changed")
        ObtaTixListFragment.loadObtaTix(listFragment)
    }
}
