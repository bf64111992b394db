package app.briromex

import kotlin.jvm.internal.FunctionReferenceImpl

class ConnectStateCallback(
    fragment: Any?
) : FunctionReferenceImpl(1, fragment, EarScanFragment::class.java, "onConnectStateChanged", "onConnectStateChanged(I)V", 0),
    (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        val connectState = (p0 as Number).toInt()
        val fragment = receiver as EarScanFragment
        // Every state except 2 is handled as a disconnect. p0 must be a Number.
        if (connectState != 2) {
            fragment.onDisconnected()
        }
        return kotlin.Unit
    }
}
