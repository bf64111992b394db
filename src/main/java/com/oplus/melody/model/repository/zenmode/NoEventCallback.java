/*
 * Handler callback that toHandlerCallback uses when no listener is given. It reports a message as
 * handled only when the message's data has no "event" key.
 */
package com.oplus.melody.model.repository.zenmode;

import android.os.Handler;
import android.os.Message;

public final class NoEventCallback implements Handler.Callback {
    public static final NoEventCallback INSTANCE = new NoEventCallback();

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        return !message.getData().containsKey("event");
    }
}
