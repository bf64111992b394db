/*
 * Base listener whose six event methods do nothing, so subclasses override only the events they
 * need.
 */
package com.oplus.melody.model.repository.zenmode;

import android.os.Handler;

public abstract class ZenModeListener {
    public void onCodeEvent(int arg1) {
    }

    public void onCountEvent(String arg1, int arg2) {
    }

    public void onDetailEvent(String arg1, int arg2, String arg3) {
    }

    public void onNameEvent(String arg1) {
    }

    public void onPairEvent(String arg1, String arg2) {
    }

    public void onTextEvent(String arg1) {
    }

    /**
     * A null listener gets the shared NoEventCallback instead of a ZenModeEventHandler.
     */
    public static Handler.Callback toHandlerCallback(ZenModeListener zenModeListener) {
        return zenModeListener == null ? NoEventCallback.INSTANCE : new ZenModeEventHandler(zenModeListener);
    }
}
