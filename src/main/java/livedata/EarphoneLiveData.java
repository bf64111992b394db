/*
 * Adds no behaviour of its own: both constructors only forward to MutableLiveData. The one taking
 * a value makes it the initial value that observers first receive.
 */
package livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * The app's LiveData type: a MutableLiveData whose value repositories set from their own threads
 * (postValue) or from the main thread (setValue). SentinelLiveData and the messenger-backed live
 * data of the other process extend it.
 */
public class EarphoneLiveData<T> extends MutableLiveData<T> {

    public EarphoneLiveData() {
        super();
    }

    public EarphoneLiveData(T value) {
        super(value);
    }
}
