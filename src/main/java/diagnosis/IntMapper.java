/*
 * A single ToIntFunction whose behaviour is chosen by an ordinal: 0 maps an EqModeInfo to its EQ
 * mode value, and any other ordinal unboxes an Integer.
 */
package diagnosis;

import java.util.function.ToIntFunction;

public final class IntMapper implements ToIntFunction {
    public static final IntMapper EQ_MODE_VALUE = new IntMapper(0);
    public static final IntMapper INTEGER_VALUE = new IntMapper(1);
    public final int mFunctionOrdinal;

    public IntMapper(int functionOrdinal) {
        this.mFunctionOrdinal = functionOrdinal;
    }

    @Override // java.util.function.ToIntFunction
    public final int applyAsInt(Object obj) {
        switch (this.mFunctionOrdinal) {
            case 0:
                return ProductConfig.FunctionConfig.getEqModeValue((ProductConfig.EqModeInfo) obj);
            default:
                // Every ordinal except 0 lands here, so the argument must be an Integer or the
                // cast throws.
                return Integer.valueOf(((Integer) obj).intValue()).intValue();
        }
    }
}
