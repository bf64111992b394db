/*
 * Each adapter is a SourceLiveData that registers itself as a forever observer of its source in
 * onActive and removes itself in onInactive. An unobserved adapter is therefore not referenced by
 * its source and misses values set meanwhile. On reactivation the source redelivers its latest
 * value.
 */
package livedata;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.Objects;

/**
 * Adapts any LiveData to the app's EarphoneLiveData. The result follows its source only while it
 * has active observers, like MediatorLiveData, and never changes the source.
 */
public final class LiveDataUtils {
    private LiveDataUtils() {
    }

    /** Follows source value by value through a mapper, optionally skipping equal values. */
    static final class SourceLiveData<S, T> extends EarphoneLiveData<T> implements Observer<S> {
        private final LiveData<S> source;
        private final Function<S, T> mapper;
        private final boolean distinct;
        /**
         * Set after the first delivered value, so the distinct check never skips the very first
         * one. Without it, a first mapped null would equal the still-empty value and be dropped.
         */
        private boolean hasValue;

        SourceLiveData(LiveData<S> source, Function<S, T> mapper, boolean distinct) {
            this.source = source;
            this.mapper = mapper;
            this.distinct = distinct;
        }

        @Override
        public void onChanged(S value) {
            T mapped = mapper.apply(value);
            // Compares the mapped value with the last value this adapter set, not with the
            // source's value. For example, a mapper to a boolean over source values 1, 2, 3 that
            // maps all of them to true sets the value only once.
            if (distinct && hasValue && Objects.equals(mapped, getValue())) {
                return;
            }
            hasValue = true;
            // setValue requires the main thread, and that holds here because LiveData calls
            // forever observers on the main thread.
            setValue(mapped);
        }

        @Override
        protected void onActive() {
            source.observeForever(this);
        }

        @Override
        protected void onInactive() {
            source.removeObserver(this);
        }
    }

    /** The source itself when it already is an EarphoneLiveData, else a following wrapper. */
    @SuppressWarnings("unchecked")
    public static <T> EarphoneLiveData<T> toEarphoneLiveData(LiveData<T> source) {
        if (source instanceof EarphoneLiveData) {
            // The same instance is returned, so writes through the result change the source too.
            return (EarphoneLiveData<T>) source;
        }
        return new SourceLiveData<T, T>(source, value -> value, false);
    }

    public static <X, Y> EarphoneLiveData<Y> map(LiveData<X> source, Function<X, Y> mapper) {
        return new SourceLiveData<>(source, mapper, false);
    }

    /** Observers are not called again for a value equal to the one they last got. */
    public static <T> EarphoneLiveData<T> distinctUntilChanged(LiveData<T> source) {
        return new SourceLiveData<T, T>(source, value -> value, true);
    }
}
