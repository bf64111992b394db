/*
 * Restarts the receiver's scan whenever the reported int state is anything other than 2.
 */
package app.briromex

import kotlin.jvm.internal.FunctionReferenceImpl

class ConnectStateCallback2(private val receiver: Any?) : (Int) -> Unit {
    override fun invoke(p0: Int) {
        val fragmentV2 = receiver as ControlConstants
        if (p0 != 2) {
            fragmentV2.startScan()
        }
    }
}
