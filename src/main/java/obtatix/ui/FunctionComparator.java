/*
 * Turns a two-argument function into a Comparator: compare passes both elements to the function
 * and uses its numeric result as the ordering.
 */
package obtatix.ui;

import java.util.Comparator;

import btsdk.util.BtsdkUtils;

import function.TwoArgFunction;

public final class FunctionComparator implements Comparator {
    public final int mode;
    public final TwoArgFunction function;

    public FunctionComparator(TwoArgFunction twoArgFunction, int mode) {
        this.mode = mode;
        this.function = twoArgFunction;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                TwoArgFunction twoArgFunction = this.function;
                BtsdkUtils.checkParameterNotNull(twoArgFunction, "$tmp0");
                // The function must return a Number, or the cast throws; intValue truncates wider
                // values, so a Long or Double result loses its high or fractional part.
                return ((Number) twoArgFunction.invoke(first, second)).intValue();
            default:
                TwoArgFunction twoArgFunction2 = this.function;
                BtsdkUtils.checkParameterNotNull(twoArgFunction2, "$tmp0");
                return ((Number) twoArgFunction2.invoke(first, second)).intValue();
        }
    }
}
