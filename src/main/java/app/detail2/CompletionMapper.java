/*
 * Adapts a Kotlin one-argument function to java.util.function.Function, so it can be passed where
 * that interface is expected, such as CompletionStage.thenApply. apply switches on the type fixed
 * at construction, and every branch invokes the same function once with the input and returns its
 * result. Most branches cast that result first, which checks its runtime class but returns the
 * same object, so a mismatch throws ClassCastException here.
 */
package app.detail2;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import obtatix.ui.DressItem;
import observer.SentinelLiveData;
import app.livedata.MessengerClientLiveData;
import app.model.card.DetailSourceInfo;
import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.model.repository.obtatix.DressBySeriesDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;

public final class CompletionMapper implements Function<Object, Object> {
    /**
     * Values 0 to 19 have their own case; any other value, negative ones included, takes the
     * default CompletionStage branch.
     */
    public final int type;
    public final kotlin.jvm.functions.Function1 mapper;

    public CompletionMapper(kotlin.jvm.functions.Function1 mapper, int type) {
        this.type = type;
        this.mapper = mapper;
    }

    @Override
    public Object apply(Object preObj) {
        // A null result passes any cast, so every branch returns null unchanged when the function
        // does.
        switch (type) {
            case 0:
                return ((DetailSourceDTO) mapper.invoke(preObj));
            case 1: {
                return ((ResourceInfo) mapper.invoke(preObj));
            }
            case 2: {
                // The only branch with no cast, so a result of any class is returned.
                return mapper.invoke(preObj);
            }
            case 3: {
                return ((ObtaTixDTO) mapper.invoke(preObj));
            }
            case 4: {
                return ((File) mapper.invoke(preObj));
            }
            case 5: {
                return ((SentinelLiveData) mapper.invoke(preObj));
            }
            case 6: {
                return ((DressBySeriesDTO) mapper.invoke(preObj));
            }
            case 7: {
                return ((MessengerClientLiveData) mapper.invoke(preObj));
            }
            case 8: {
                return ((CompletionStage) mapper.invoke(preObj));
            }
            case 9: {
                return ((DetailSourceInfo) mapper.invoke(preObj));
            }
            case 10: {
                // Casting to List<?> checks only that the object is a List, never the types of its
                // elements.
                return ((List<?>) mapper.invoke(preObj));
            }
            case 11: {
                return ((SentinelLiveData) mapper.invoke(preObj));
            }
            case 12: {
                return ((CompletionStage) mapper.invoke(preObj));
            }
            case 13: {
                return ((CompletionStage) mapper.invoke(preObj));
            }
            case 14: {
                return ((DetailSourceInfo) mapper.invoke(preObj));
            }
            case 15: {
                return ((String) mapper.invoke(preObj));
            }

            case 16: {
                return ((CompletionStage) mapper.invoke(preObj));
            }
            case 17: {
                return ((DressItem) mapper.invoke(preObj));
            }
            case 18: {
                return ((Boolean) mapper.invoke(preObj));
            }
            case 19: {
                return ((CompletionStage) mapper.invoke(preObj));
            }
            default: {
                return ((CompletionStage) mapper.invoke(preObj));
            }
        }
    }
}
