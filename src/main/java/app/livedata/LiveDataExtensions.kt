/*
 * Derives LiveData streams by filtering or mapping a source through a MediatorLiveData, and wraps
 * observer and value calls so they go through MelodyThreads or are skipped when the receiver is
 * null. Main-thread mapping sets each result directly. Executor mapping runs the mapper off the
 * delivering thread and hands the result back with postValue.
 */
package app.livedata

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.Executor
import java.util.function.Predicate
import util.Logger2

/**
 * Values that fail the predicate are dropped, so the result keeps the last accepted value and
 * stays empty until one passes.
 */
fun <X> LiveData<X>.filter(predicate: Predicate<X>): LiveData<X> {
    val mediatorLiveData = MediatorLiveData<X>()
    mediatorLiveData.addSource(this) {
        if (predicate.test(it)) {
            mediatorLiveData.value = it
        }
    }
    return mediatorLiveData
}

fun <X, Y> LiveData<X>.mapOnSerialThread(mapper: Function<X, Y>): LiveData<Y> {
    return mapOnExecutor(MelodyThreads.SerialExecutors.serialExecutor, mapper)
}

fun <X, Y> LiveData<X>.mapOnMainThread(mapper: Function<X, Y>): LiveData<Y> {
    if (!MelodyThreads.isMainThread()) {
        Logger2.verbose("LiveDataHelper", "mapOnMainThread on a background thread")
    }
    // Each source change is mapped on the main thread, where MediatorLiveData delivers it.
    val mediatorLiveData = MediatorLiveData<Y>()
    mediatorLiveData.addSource(this) {
        mediatorLiveData.value = mapper.apply(it)
    }
    return mediatorLiveData
}

fun <X, Y> LiveData<X>.mapOnExecutor(executor: Executor, mapper: Function<X, Y>): LiveData<Y> {
    val mediatorLiveData = MediatorLiveData<Y>()
    mediatorLiveData.addSource(this) {
        // postValue coalesces: if two results are posted before the main thread runs, only the
        // later one is delivered.
        executor.execute { mediatorLiveData.postValue(mapper.apply(it)) }
    }
    return mediatorLiveData
}

fun <T> LiveData<T>?.observeSafely(observer: Observer<T>) {
    // A null receiver makes the call a no-op.
    this ?: return
    // observeForever has no lifecycle owner, so the observer stays registered until
    // removeObserverSafely removes it.
    MelodyThreads.runOnMainThread { observeForever(observer) }
}

fun <T> LiveData<T>?.observeForeverSafely(observer: Observer<T>) {
    this ?: return
    MelodyThreads.runOnMainThread { observeForever(observer) }
}

fun <T> LiveData<T>?.removeObserverSafely(observer: Observer<T>) {
    this ?: return
    MelodyThreads.runOnMainThread { removeObserver(observer) }
}

fun <T> MutableLiveData<T?>?.postValueSafely(value: T?) {
    this ?: return
    // The value is posted to the main handler even when the caller is already on the main thread,
    // so it is set on a later loop turn.
    MelodyThreads.SerialExecutors.mainHandler.post {
        this.value = value
    }
}

fun <T> MutableLiveData<T?>?.setValueSafely(value: T?) {
    this ?: return
    MelodyThreads.runOnMainThread { this.value = value }
}

/**
 * Compare-and-set: the value is checked again on the main thread because it may change before that
 * block runs. With value A and oldValue A, newValue B is stored; if value is C, nothing changes.
 */
fun <T> MutableLiveData<T?>.postValueIfChanged(oldValue: T?, newValue: T?) {
    if (value == oldValue) {
        MelodyThreads.runOnMainThread {
            if (value == oldValue) {
                value = newValue
            }
        }
    }
}
