/*
 * Routes reply messages to requests waiting in MessengerClient. arg1 must equal this process's
 * MessengerClient.processId and arg2 is the request id in pendingRequests. The lookup and any
 * removal happen under MessengerClient.lock, and handleCallback decides whether the request is
 * finished.
 */
package app.livedata;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import util.Logger2;

public final class MessengerClientCallback implements Handler.Callback {
    public static final MessengerClientCallback INSTANCE = new MessengerClientCallback();

    @Override
    public boolean handleMessage(Message message) {
        final var isIntProcess=message.arg1;
        final var result=MessengerClient.processId;
        // Replies addressed to another process id are ignored, but they are still reported as
        // handled below.
        if (isIntProcess == result) {
            if (Logger2.isVerbose()) {
                Logger2.verbose("MelodyMessengerClientHelper", "handleMessage " + message.what + " id=" + isIntProcess + '_' + message.arg2);
            }
            synchronized (MessengerClient.lock) {
                SparseArray<MessengerClient.FutureCallback> sparseArray = MessengerClient.pendingRequests;
                final var isInt = sparseArray.indexOfKey(message.arg2);
                // indexOfKey is negative when the id is absent, so replies for requests that were
                // already removed are dropped.
                if (isInt >= 0) {
                    MessengerClient.FutureCallback futureCallback = sparseArray.valueAt(isInt);
                    final MessengerClient messengerClient = MessengerClient.INSTANCE;
                    // The request is dropped only when handleCallback reports
                    // completion. Otherwise the request stays pending for later messages.
                    if (messengerClient.handleCallback(futureCallback, message)) {
                        sparseArray.removeAt(isInt);
                    }
                }
            }
        }
        // Always true, so the Handler never runs its own handleMessage for these messages.
        return true;
    }
}
