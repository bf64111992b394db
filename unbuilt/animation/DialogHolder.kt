package animation

import androidx.appcompat.app.e_2

/**
 * One shared slot. Assigning a dialog replaces the previous reference.
 */
object DialogHolder {
    @JvmField
    var dialog: e_2? = null
}
