/*
 * Adds a suppressed throwable by reflection, looking up Throwable.addSuppressed(Throwable) once
 * when SuppressedMethodHolder initializes; if no such method is found, addSuppressed does nothing.
 */
package util.throwable

import java.lang.reflect.Method

class ThrowableSuppressor {

    fun addSuppressed(exception: Throwable, suppressed: Throwable) {
        SuppressedMethodHolder.addSuppressedMethod?.invoke(exception, suppressed)
    }

    object SuppressedMethodHolder {
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods
                .filter { it.name == "addSuppressed" && it.parameterTypes.size == 1 && it.parameterTypes[0] == Throwable::class.java }
                .firstOrNull()
            // getSuppressed is looked up but not kept
            throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
