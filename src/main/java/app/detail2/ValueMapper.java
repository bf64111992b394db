/*
 * Turns a Kotlin one-argument function into a java.util.function.Function, usable for example with
 * CompletionStage.thenApply. The constructor fixes which switch branch apply takes. Each branch
 * invokes the function exactly once on the input and returns its value, after a cast to the class
 * that branch names, when it names one. The cast adds a runtime type check only, failing with
 * ClassCastException on a mismatch and letting null through.
 */
package app.detail2;

import java.io.File;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import app.devices.DeviceInfo2;
import obtatix.ui.DressItem;
import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.model.repository.obtatix.DressBySeriesDTO;
import com.oplus.melody.model.repository.obtatix.DressSeriesDTO;

public final class ValueMapper implements Function<Object, Object> {
    /**
     * Cases 0 to 13 are listed; any other value ends in the default branch, which expects a
     * CompletionStage.
     */
    public final int type;
    public final kotlin.jvm.functions.Function1 mapper;

    public ValueMapper(kotlin.jvm.functions.Function1 mapper, int type) {
        this.type = type;
        this.mapper = mapper;
    }

    @Override
    public Object apply(Object p0) {

        switch (type) {
            case 0: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (DetailSourceDTO) oneArgFunction.invoke(p0);
            }
            case 1: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (ResourceInfo) oneArgFunction.invoke(p0);
            }
            case 2: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (DeviceInfo2) oneArgFunction.invoke(p0);
            }
            case 3: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (DressBySeriesDTO) oneArgFunction.invoke(p0);
            }
            case 4: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                // Cases 4 and 6 return the result without any cast, so its class is not checked.
                return oneArgFunction.invoke(p0);
            }
            case 5: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (File) oneArgFunction.invoke(p0);
            }
            case 6: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return oneArgFunction.invoke(p0);
            }
            case 7: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (DressSeriesDTO) oneArgFunction.invoke(p0);
            }

            case 8: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (String) oneArgFunction.invoke(p0);
            }
            case 9: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                // The Integer cast does not unbox, so a null result is returned as null rather
                // than causing a NullPointerException.
                return (Integer) oneArgFunction.invoke(p0);
            }
            case 10: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (CompletionStage) oneArgFunction.invoke(p0);
            }
            case 11: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (CompletionStage) oneArgFunction.invoke(p0);
            }
            case 12: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (DressItem) oneArgFunction.invoke(p0);
            }
            case 13: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                return (CompletionStage) oneArgFunction.invoke(p0);
            }
            default: {
                kotlin.jvm.functions.Function1 oneArgFunction = mapper;
                // Cases 10, 11 and 13 and this default all cast to CompletionStage, so they behave
                // alike for any input.
                return (CompletionStage) oneArgFunction.invoke(p0);
            }
        }
    }

}
