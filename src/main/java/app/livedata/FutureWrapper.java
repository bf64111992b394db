/*
 * Extends CompletableFuture with two ways to finish. A timer on the shared scheduled executor
 * fails it with a TimeoutException, and a whenComplete hook copies another future's outcome into
 * it through onComplete. Whichever finishes first wins, since a completed future ignores later
 * completions.
 */
package app.livedata;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import util.Logger2;

/**
 * A CompletableFuture that ends with a TimeoutException when nothing completes it in time, or that
 * mirrors another future (optionally with such a limit). Earphone commands use it as their
 * pending result: the answer from the earphone completes it, silence times it out.
 */
public class FutureWrapper<T> extends CompletableFuture<T> {
    private static final String TAG = "FutureWrapper";

    /**
     * The timer starts at construction, so the limit counts from when the wrapper is made.
     */
    public FutureWrapper(long timeout, TimeUnit unit) {
        scheduleTimeout(timeout, unit);
    }

    public FutureWrapper(CompletableFuture<T> source) {
        if (source == null) {
            completeExceptionally(new NullPointerException("source future is null"));
        } else {
            // If the timeout fires first, the later forward from source does nothing, because
            // complete on a done future has no effect.
            source.whenComplete((value, error) -> onComplete(this, value, error));
        }
    }

    public FutureWrapper(CompletableFuture<T> source, long timeout, TimeUnit unit) {
        this(source);
        scheduleTimeout(timeout, unit);
    }

    private void scheduleTimeout(long timeout, TimeUnit unit) {
        MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(() -> {
            // The isDone check skips the timeout after a normal end. For example, a timeout of 3
            // seconds fails the future with the message no result within 3000 ms.
            if (!isDone()) {
                completeExceptionally(new TimeoutException("no result within " + unit.toMillis(timeout) + " ms"));
            }
        }, timeout, unit);
    }

    /**
     * Completes target with value, or exceptionally when error is set; the usual whenComplete
     * handler of a mirrored future.
     */
    @SuppressWarnings("unchecked")
    public static <T> void onComplete(FutureWrapper<T> target, Object value, Throwable error) {
        if (error != null) {
            target.completeExceptionally(error);
        } else {
            target.complete((T) value);
        }
    }

    public static <T> CompletableFuture<T> failedFuture(Throwable error) {
        CompletableFuture<T> future = new CompletableFuture<>();
        future.completeExceptionally(error);
        return future;
    }

    /** Logs an error that has no caller to receive it and returns it as a failed future. */
    public static <T> CompletableFuture<T> reportError(Throwable error) {
        Logger2.printLog(6, TAG, "reportError", error);
        return failedFuture(error);
    }
}
