/*
 * Answers a messenger request once its future completes normally, sending the result back to the
 * requester. When debug logging is on, it also logs how long the request took.
 */
package app.livedata;

import android.os.Message;
import android.os.SystemClock;

import java.util.function.Consumer;

import util.Logger2;

/**
 * Answers a request whose future completed normally: the result goes back under "value".
 */
public final class CompleteConsumer implements Consumer<Object> {
    public final int sequence;
    public final Message message;
    /**
     * Captured when the consumer is created, so the logged time runs from creation to completion.
     */
    public final long startTime = SystemClock.uptimeMillis();

    public CompleteConsumer(int sequence, Message message) {
        this.sequence = sequence;
        this.message = message;
    }

    @Override
    public void accept(Object result) {
        if (Logger2.DEBUG) {
            Logger2.debug("MelodyMessengerServerHelper", "complete " + sequence + " END " + message.what
                    + " id=" + message.arg1 + "_" + message.arg2 + " time=" + (SystemClock.uptimeMillis() - startTime));
        }
        MessengerServerHelper.INSTANCE.reply(message, MessengerServerHelper.INSTANCE.valueToBundle(result));
    }
}
