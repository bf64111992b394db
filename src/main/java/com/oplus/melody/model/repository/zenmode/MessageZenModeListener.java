/*
 * Turns each ZenModeListener event into a Bundle and sends it as a reply to a stored Message
 * through MessengerServerHelper. Every Bundle carries an int "event" code, with the arguments
 * under "arg1" to "arg3". ZenModeEventHandler decodes these same codes and keys with the same
 * types, so any change here must be made there too.
 */
package com.oplus.melody.model.repository.zenmode;

import android.os.Bundle;
import android.os.Message;

import app.livedata.MessengerServerHelper;

public class MessageZenModeListener extends ZenModeListener {
    /**
     * The request being answered. Every event is sent as a reply to this one message, so an
     * instance serves a single request.
     */
    public final Message message;

    public MessageZenModeListener(Message message) {
        this.message = message;
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onCodeEvent(int arg1) {
        // Codes in use: 0 text, 1 count, 2 code, 3 name, 4 detail, 5 pair.
        Bundle bundle = new Bundle();
        bundle.putInt("event", 2);
        // Code 2 is the only event whose "arg1" is an int, and the decoder reads it with getInt.
        bundle.putInt("arg1", arg1);
        // A new Bundle and a new reply are made for every event, so many events mean many replies
        // to the same message.
        MessengerServerHelper.INSTANCE.reply(this.message, bundle);
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onCountEvent(String arg1, int arg2) {
        Bundle bundle = new Bundle();
        bundle.putInt("event", 1);
        bundle.putString("arg1", arg1);
        bundle.putInt("arg2", arg2);
        MessengerServerHelper.INSTANCE.reply(this.message, bundle);
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onDetailEvent(String arg1, int arg2, String arg3) {
        Bundle bundle = new Bundle();
        bundle.putInt("event", 4);
        bundle.putString("arg1", arg1);
        bundle.putInt("arg2", arg2);
        bundle.putString("arg3", arg3);
        MessengerServerHelper.INSTANCE.reply(this.message, bundle);
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onNameEvent(String arg1) {
        Bundle bundle = new Bundle();
        bundle.putInt("event", 3);
        bundle.putString("arg1", arg1);
        MessengerServerHelper.INSTANCE.reply(this.message, bundle);
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onPairEvent(String arg1, String arg2) {
        Bundle bundle = new Bundle();
        bundle.putInt("event", 5);
        bundle.putString("arg1", arg1);
        bundle.putString("arg2", arg2);
        MessengerServerHelper.INSTANCE.reply(this.message, bundle);
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onTextEvent(String arg1) {
        Bundle bundle = new Bundle();
        bundle.putInt("event", 0);
        bundle.putString("arg1", arg1);
        MessengerServerHelper.INSTANCE.reply(this.message, bundle);
    }
}
