/*
 * Names the threads it creates as "Melody-" plus the prefix, "#", and a per-factory count that
 * starts at 1.
 */
package app.livedata;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import logging.LogBuilder;

public class NamedThreadFactory implements ThreadFactory {
    public final String prefix;
    public final AtomicInteger threadCount;
    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
        this.threadCount = new AtomicInteger(0);
    }
    @Override
    public Thread newThread(Runnable runnable) {
        // The counter is incremented before use, so the first thread of "scheduled" is named
        // "Melody-scheduled#1".
        return new Thread(runnable, LogBuilder.of("Melody-").append(this.prefix).append("#").append(this.threadCount.incrementAndGet()).toString());
    }
}
