/*
 * Lets a Kotlin one-argument function serve as a java.util.function.Function, for instance in
 * CompletionStage.thenApply or thenCompose. The type given to the constructor chooses a branch of
 * apply, and each branch calls the stored function once on p0 and hands back the result. Branches
 * differ only in the class the result is cast to, if any. A cast leaves the object as it is but
 * throws ClassCastException when its runtime class does not fit.
 */
package app.detail2;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import observer.SentinelLiveData;
import app.model.card.DetailSourceInfo;
import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.model.repository.obtatix.DressSeriesDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.model.util.MelodyAndroidPreferencesGetter;
import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesListItem;

public final class ResultMapper implements Function<Object, Object> {
    /**
     * Cases 0 to 14 are explicit; every other value, including negatives, falls to the default
     * branch, which expects a CompletionStage.
     */
    public final int type;
    /**
     * Shared by all branches; copying it into a local before the call, as most cases do, does not
     * change the result.
     */
    public final kotlin.jvm.functions.Function1 mapper;

    public ResultMapper(kotlin.jvm.functions.Function1 mapper, int type) {
        this.type = type;
        this.mapper = mapper;
    }

    @Override
    public Object apply(Object p0) {

        switch (type) {
            case 0: {
                final kotlin.jvm.functions.Function1 mapper0 = mapper;
                return (ResourceInfo) mapper0.invoke(p0);
            }
            case 1: {
                final kotlin.jvm.functions.Function1 mapper1 = mapper;
                return (DressSeriesDTO) mapper1.invoke(p0);
            }
            case 2: {
                final kotlin.jvm.functions.Function1 mapper2 = mapper;
                return (File) mapper2.invoke(p0);
            }
            case 3: {
                final kotlin.jvm.functions.Function1 mapper3 = mapper;
                return (SentinelLiveData) mapper3.invoke(p0);
            }
            case 4: {
                final kotlin.jvm.functions.Function1 mapper4 = mapper;
                // Cases 4, 8 and 13 skip the cast and return whatever class the function produced.
                return mapper4.invoke(p0);
            }
            case 5: {
                final kotlin.jvm.functions.Function1 mapper5 = mapper;
                return (SentinelLiveData) mapper5.invoke(p0);
            }
            case 6: {
                final kotlin.jvm.functions.Function1 mapper6 = mapper;
                return (ObtaTixDTO) mapper6.invoke(p0);
            }
            case 7: {
                final kotlin.jvm.functions.Function1 mapper7 = mapper;
                return (String) mapper7.invoke(p0);
            }
            case 8:
                // The preferences mapper is applied to the input like the others.
                return mapper.invoke(p0);

            case 9: {
                final kotlin.jvm.functions.Function1 mapper9 = mapper;
                // The raw List cast checks only that the result is a List, not what it contains.
                return (List) mapper9.invoke(p0);
            }
            case 10: {
                final kotlin.jvm.functions.Function1 mapper10 = mapper;
                return (CompletionStage) mapper10.invoke(p0);
            }
            case 11: {
                final kotlin.jvm.functions.Function1 mapper11 = mapper;
                return (CompletionStage) mapper11.invoke(p0);
            }
            case 12: {
                final kotlin.jvm.functions.Function1 mapper12 = mapper;
                return (PersonalDressSeriesListItem) mapper12.invoke(p0);
            }
            case 13: {
                final kotlin.jvm.functions.Function1 mapper13 = mapper;
                return mapper13.invoke(p0);
            }
            case 14: {
                final kotlin.jvm.functions.Function1 mapper14 = mapper;
                return (DetailSourceInfo) mapper14.invoke(p0);
            }
            // A null result survives this and every other cast, so null is returned as is.
            default: {
                final kotlin.jvm.functions.Function1 mapper15 = mapper;
                return (CompletionStage) mapper15.invoke(p0);
            }
        }
    }

}
