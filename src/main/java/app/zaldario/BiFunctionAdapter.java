/*
 * Wraps a TwoArgFunction as a java.util.function.BiFunction, with an int kind choosing how the
 * call's result is cast.
 */
package app.zaldario;

import java.util.function.BiFunction;

import app.devicecard.DeviceAliasCache;
import function.TwoArgFunction;

public final class BiFunctionAdapter implements BiFunction {
    public final int kind;
    public final TwoArgFunction function;

    public BiFunctionAdapter(TwoArgFunction function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final Object apply(Object first, Object second) {
        // Kind 0 casts the result to Integer, and every other kind casts it to
        // DeviceAliasCache.AliasValue, so a result of any other type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return (Integer) this.function.invoke(first, second);
            default:
                TwoArgFunction function = this.function;
                DeviceAliasCache deviceAliasCache = DeviceAliasCache.INSTANCE;
                return (DeviceAliasCache.AliasValue) function.invoke(first, second);
        }
    }
}
