/*
 * Pairs a declared parameter type with the value passed for it, for reflective calls.
 */
package app.dispatch;

/**
 * One argument of a reflective call: the parameter type the method declares (primitives as
 * int.class / Boolean.TYPE) and the value passed.
 */
public final class MethodArg {
    public final Class<?> type;
    public final Object value;

    public MethodArg(Class<?> type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Same as the constructor; it only reads more clearly at call sites.
     */
    public static MethodArg typed(Class<?> type, Object value) {
        return new MethodArg(type, value);
    }
}
