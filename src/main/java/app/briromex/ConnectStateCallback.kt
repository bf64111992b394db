/*
 * Casts the value to a number and the receiver to EarScanFragment, and calls onDisconnected for
 * every state other than 2.
 */
package app.briromex

import kotlin.jvm.internal.FunctionReferenceImpl

class ConnectStateCallback(
    private val receiver: Any?
) : (Any?) -> Unit {
    override fun invoke(p0: Any?) {
        val connectState = (p0 as Number).toInt()
        val fragment = receiver as EarScanFragment
        if (connectState != 2) {
            fragment.onDisconnected()
        }
    }
}
