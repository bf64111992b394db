/*
 * Holds one shared AlertDialog in a static, mutable, Java-visible field that starts out null.
 */
package animation

import androidx.appcompat.app.AlertDialog

object DialogHolder {
    @JvmField
    var dialog: AlertDialog? = null
}
