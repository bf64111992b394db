/*
 * Unboxes a single Number argument to an Int and forwards it, with the bound activity receiver, to
 * the activity's connection-state handler, then returns Unit.
 */
package dress

import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to CustomDressActivity.onConnectionStateChange(Int).
class ConnectionStateHandler(obj: Any) : (Any?) -> Any?,
    FunctionReferenceImpl(1, obj, CustomDressActivity::class.java, "onConnectionStateChange", "onConnectionStateChange(I)V", 0) {
    override fun invoke(p1: Any?): Any? {
        // A non-Number argument throws ClassCastException here.
        val i = p1 as Number
        CustomDressActivity.onConnectionStateChange(
            receiver as CustomDressActivity,
            i.toInt()
        )
        return Unit
    }
}
