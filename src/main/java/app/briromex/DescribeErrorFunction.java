/*
 * An error handler in Function form: it logs the throwable together with the enhance type it was
 * built for and returns null as the replacement result.
 */
package app.briromex;

import java.util.function.Function;

import util.Logger2;

public final class DescribeErrorFunction implements Function {
    public final int enhanceType;

    public DescribeErrorFunction(int enhanceType) {
        this.enhanceType = enhanceType;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // The argument is cast to Throwable, so anything else passed in throws ClassCastException.
        Logger2.log(6, "EnhanceDataUtils", ("generateRandomDescribe, enhanceType = " + this.enhanceType), (Throwable) obj);
        return null;
    }
}
