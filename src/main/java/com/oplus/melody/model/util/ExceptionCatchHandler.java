/*
 * Becomes the default uncaught-exception handler the first time lazyInstance is read, and chains
 * to whatever handler was the default before.
 */
package com.oplus.melody.model.util;

import android.os.Looper;

import app.livedata.StartupTask;

import kotlin.Lazy;
import kotlin.LazyKt;

import util.Logger2;

/**
 * Crash handler of the main process (created once, when AppConfig is first built there): logs every
 * uncaught exception, then hands it to the handler that was installed before. Without one, a crash
 * of the main thread stops the process (StartupTask.HANDLE_CRASH); other threads only log.
 */
public final class ExceptionCatchHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionCatchHandler";

    /**
     * The handler is installed by the constructor, so it is in place only once
     * lazyInstance.getValue() has run; Kotlin's lazy runs that constructor at most once.
     */
    public static final Lazy<ExceptionCatchHandler> lazyInstance = LazyKt.lazy(ExceptionCatchHandler::new);

    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionCatchHandler() {
        // The old default must be read before this object replaces it. Otherwise previous would
        // point back to this handler and every crash would recurse into itself.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger2.log(6, TAG, "uncaughtException in " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        } else if (thread == Looper.getMainLooper().getThread()) {
            StartupTask.HANDLE_CRASH.run();
        }
    }
}
