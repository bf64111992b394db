/*
 * Logs the end of a state change for the captured target state: a debug line on success, or a
 * priority-6 entry carrying the throwable on failure.
 */
package com.oplus.melody.component.discovery;

import util.Logger2;

import java.util.function.BiConsumer;

public final class MoveToStateLogger implements BiConsumer {
    public final int state;

    @Override
    public final void accept(Object result, Object error) {
        int state = this.state;
        Integer resultCode = (Integer) result;
        Throwable throwable = (Throwable) error;
        if (throwable == null) {
            Logger2.debug("DiscoveryDialogActivity", "moveToState END " + state);
        } else {
            Logger2.log(6, "DiscoveryDialogActivity", ("moveToState END " + state), throwable);
        }
    }

    public MoveToStateLogger(int state) {
        this.state = state;
    }
}
