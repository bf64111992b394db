package androidx.window.area

/**
 * Callers must handle NullPointerException, because invoke never returns a value.
 */
private class IsWindowAreaProviderValid : Function0<Any?> {
    override fun invoke(): Any? {
        // Always fails with a NullPointerException
        throw NullPointerException()
    }
}
