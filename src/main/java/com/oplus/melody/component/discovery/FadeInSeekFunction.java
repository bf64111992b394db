/*
 * Runs when a seek's future completes. It logs the seek target and the milliseconds elapsed since
 * startNanos, measured with System.nanoTime, then returns DiscoveryAnimations.fadeIn over the
 * frames with 200 as its first argument.
 */
package com.oplus.melody.component.discovery;


import util.Logger2;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public final class FadeInSeekFunction implements Function {
    public final int seekPosition;
    /**
     * A System.nanoTime reading taken by the caller; only differences against it are meaningful.
     */
    public final long startNanos;
    public final List frames;

    @Override
    public final Object apply(Object obj) {
        Logger2.debug("DiscoveryDialogActivity", new StringBuilder().append("seekVideoWithAnimation fadeIn seek=").append(this.seekPosition).append(" delay=").append(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - this.startNanos)).toString());
        return DiscoveryAnimations.fadeIn(200, this.frames);
    }

    public FadeInSeekFunction(int seekPosition, long j, List list) {
        this.seekPosition = seekPosition;
        this.startNanos =  j;
        this.frames =  list;
    }

}
