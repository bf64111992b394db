package observer;

import app.dispatch.DispatchTask;
import app.livedata.MelodyThreads;

import livedata.EarphoneLiveData;

public final class SentinelLiveData<T> extends EarphoneLiveData<T> {
    // Marks that no value has been set yet.
    public static final Object NOT_SET = new Object();

    /**
     * NOT_SET tells "never set" apart from an explicit null; getValue returns null for both.
     */
    public volatile Object value = NOT_SET;

    public SentinelLiveData() {
        super();
    }

    public SentinelLiveData(T initialValue) {
        super(initialValue);
        this.value = initialValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getValue() {
        if (NOT_SET == value) {
            return null;
        }
        return (T) value;
    }

    @Override
    public void setValue(T value) {
        // postValue also ends here on the main thread, so getValue sees every value set or posted.
        this.value = value;
        super.setValue(value);
    }

    public boolean updateValue(T value) {
        // Reference comparison: only the identical object is skipped; an equal but distinct value
        // still posts.
        if (value == this.value) {
            return false;
        }
        this.value = value;
        // The field is written before posting, so getValue already returns the new value when
        // observers run.
        return MelodyThreads.SerialExecutors.mainHandler.post(new DispatchTask(this, value, 4));
    }
}
