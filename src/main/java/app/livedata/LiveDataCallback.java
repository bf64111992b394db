/*
 * Handles a message delivered for a MessengerClientLiveData: it reads the Bundle entry "value",
 * converts it with the owner's mapper, stores the result on the owner immediately, then posts
 * delivery to the main thread.
 */
package app.livedata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import util.Logger2;

public final class LiveDataCallback implements Handler.Callback {

    public final MessengerClientLiveData<Object> owner;

    @SuppressWarnings("unchecked")
    public LiveDataCallback(MessengerClientLiveData<?> owner) {
        this.owner = (MessengerClientLiveData<Object>) owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        final var thisRef = this.owner;
        boolean active = thisRef.hasActiveObservers();
        if (Logger2.isVerbose()) {
            Logger2.verbose("MelodyMessengerClientLiveData", "onChanged " + thisRef.messageWhat + " active=" + active);
        }
        Bundle bundle = message.getData();
        // Sets the class loader so that Parcelable values in the bundle can be unmarshalled with
        // this app's classes.
        bundle.setClassLoader(MessengerClientLiveData.class.getClassLoader());
        Object value = bundle.get("value");
        final var require=thisRef.mapper.apply(value);
        thisRef.value = require;
        MelodyThreads.runOnMainThread(() -> thisRef.deliver(require));
        // Returning true stops the Handler from running its own handleMessage. That happens here
        // only when the owner had no active observers.
        return !active;
    }
}
