/*
 * Adapts a TwoArgFunction to java.util.function.BiConsumer so it can be passed wherever a
 * BiConsumer is expected. The index only selects a switch branch. Every branch, 0 to 19 and
 * default alike, checks the function under the name "$tmp0" and then invokes it with both
 * arguments in their original order, dropping whatever it returns.
 */
package renmezo.filter;

import app.briromex.GoldHearingDetectFragment;


import java.util.function.BiConsumer;

import obtatix.ui.NcConstants;

import app.zaldario.WhitelistConstants;

import btsdk.util.BtsdkUtils;

import function.TwoArgFunction;

public final class LambdaBiConsumer implements BiConsumer {
    /**
     * Changes no behaviour: index 0, index 7 and index 42 all reach the same invoke call with the
     * same arguments, so any int a caller passes gives the same result.
     */
    public final int index;
    /**
     * Stored as given. It is checked in accept on every call, not in the constructor, so building
     * an instance never checks it.
     */
    public final TwoArgFunction function;

    public LambdaBiConsumer(TwoArgFunction twoArgFunction, int index) {
        this.index = index;
        this.function = twoArgFunction;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        switch (this.index) {
            // Cases 0 to 19 differ only in their label; a change to how the function is called has
            // to be made in every branch, or some indexes will behave differently from others.
            case 0:
                TwoArgFunction twoArgFunction = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction, "$tmp0");
                // The value returned by invoke is discarded, because BiConsumer.accept returns
                // nothing.
                twoArgFunction.invoke(obj, obj2);
                return;
            case 1:
                TwoArgFunction twoArgFunction2 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction2, "$tmp0");
                twoArgFunction2.invoke(obj, obj2);
                return;
            case 2:
                TwoArgFunction twoArgFunction3 = this.function;
                int i12 = WhitelistConstants.FLAG;
                BtsdkUtils.requireNonNullArg(twoArgFunction3, "$tmp0");
                twoArgFunction3.invoke(obj, obj2);
                return;
            case 3:
                TwoArgFunction twoArgFunction4 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction4, "$tmp0");
                twoArgFunction4.invoke(obj, obj2);
                return;
            case 4:
                TwoArgFunction twoArgFunction5 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction5, "$tmp0");
                twoArgFunction5.invoke(obj, obj2);
                return;
            case 5:
                TwoArgFunction twoArgFunction6 = this.function;
                int i14 = NcConstants.DEFAULT_INDEX;
                BtsdkUtils.requireNonNullArg(twoArgFunction6, "$tmp0");
                twoArgFunction6.invoke(obj, obj2);
                return;
            case 6:
                TwoArgFunction twoArgFunction7 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction7, "$tmp0");
                twoArgFunction7.invoke(obj, obj2);
                return;
            case 7:
                TwoArgFunction twoArgFunction8 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction8, "$tmp0");
                twoArgFunction8.invoke(obj, obj2);
                return;
            case 8:
                TwoArgFunction twoArgFunction9 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction9, "$tmp0");
                twoArgFunction9.invoke(obj, obj2);
                return;
            case 9:
                TwoArgFunction twoArgFunction10 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction10, "$tmp0");
                twoArgFunction10.invoke(obj, obj2);
                return;
            case 10:
                TwoArgFunction twoArgFunction11 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction11, "$tmp0");
                twoArgFunction11.invoke(obj, obj2);
                return;
            case 11:
                TwoArgFunction twoArgFunction12 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction12, "$tmp0");
                twoArgFunction12.invoke(obj, obj2);
                return;
            case 12:
                TwoArgFunction twoArgFunction13 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction13, "$tmp0");
                twoArgFunction13.invoke(obj, obj2);
                return;
            case 13:
                TwoArgFunction twoArgFunction14 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction14, "$tmp0");
                twoArgFunction14.invoke(obj, obj2);
                return;
            case 14:
                TwoArgFunction twoArgFunction15 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction15, "$tmp0");
                twoArgFunction15.invoke(obj, obj2);
                return;
            case 15:
                TwoArgFunction twoArgFunction16 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction16, "$tmp0");
                twoArgFunction16.invoke(obj, obj2);
                return;
            case 16:
                TwoArgFunction twoArgFunction17 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction17, "$tmp0");
                twoArgFunction17.invoke(obj, obj2);
                return;
            case 17:
                TwoArgFunction twoArgFunction18 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction18, "$tmp0");
                twoArgFunction18.invoke(obj, obj2);
                return;
            case 18:
                TwoArgFunction twoArgFunction19 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction19, "$tmp0");
                twoArgFunction19.invoke(obj, obj2);
                return;
            case 19:
                TwoArgFunction twoArgFunction20 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction20, "$tmp0");
                twoArgFunction20.invoke(obj, obj2);
                return;
            // Indexes 20 and up, and any negative index, end here.
            default:
                TwoArgFunction twoArgFunction21 = this.function;
                BtsdkUtils.requireNonNullArg(twoArgFunction21, "$tmp0");
                twoArgFunction21.invoke(obj, obj2);
                return;
        }
    }
}
