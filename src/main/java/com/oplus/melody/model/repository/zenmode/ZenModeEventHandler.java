/*
 * Handler callback that decodes an event Bundle of the kind MessageZenModeListener builds and
 * calls the matching ZenModeListener method. Codes 0 to 5 select the text, count, code, name,
 * detail and pair events, and each reads the same "arg" keys with the same types as the sender
 * wrote them.
 */
package com.oplus.melody.model.repository.zenmode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class ZenModeEventHandler implements Handler.Callback {
    public final ZenModeListener listener;

    public ZenModeEventHandler(ZenModeListener zenModeListener) {
        this.listener = zenModeListener;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        ZenModeListener zenModeListener = this.listener;
        Bundle data = message.getData();
        // A missing "event" key gives -1, which falls through to the unknown case.
        int i = data.getInt("event", -1);
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            if (i != 5) {
                                // Unknown or absent codes return true, so the message counts as
                                // handled without any listener call. Dispatched events return
                                // false, so the Handler may still run its own handleMessage.
                                return true;
                            }
                            zenModeListener.onPairEvent(data.getString("arg1"), data.getString("arg2"));
                            return false;
                        }
                        zenModeListener.onDetailEvent(data.getString("arg1"), data.getInt("arg2"), data.getString("arg3"));
                        return false;
                    }
                    zenModeListener.onNameEvent(data.getString("arg1"));
                    return false;
                }
                zenModeListener.onCodeEvent(data.getInt("arg1"));
                return false;
            }
            zenModeListener.onCountEvent(data.getString("arg1"), data.getInt("arg2"));
            return false;
        }
        zenModeListener.onTextEvent(data.getString("arg1"));
        return false;
    }
}
