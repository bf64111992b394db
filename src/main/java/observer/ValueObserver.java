package observer;

import androidx.lifecycle.Observer;

/**
 * Observer of the app's live values (EarphoneLiveData, SentinelLiveData, the preference files'
 * observable data). It is a LiveData Observer, so it can be passed to observe/removeObserver.
 */
public interface ValueObserver<T> extends Observer<T> {
}
