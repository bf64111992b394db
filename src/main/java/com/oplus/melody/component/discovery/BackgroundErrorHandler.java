/*
 * Logs a failed background update at level 6, with the throwable passed in and the state it was
 * for, then returns null as the recovered value.
 */
package com.oplus.melody.component.discovery;


import util.Logger2;

import java.util.function.Function;

public final class BackgroundErrorHandler implements Function {
    public final int state;

    @Override
    public final Object apply(Object obj) {
        Logger2.log(6, "DiscoveryDialogActivity", ("updateBackground END, show image, state: " + this.state), (Throwable) obj);
        return null;
    }

    public BackgroundErrorHandler(int state) {
        this.state = state;
    }

}
