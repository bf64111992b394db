/*
 * Receives a broadcast and only logs its action; nothing else happens, and a null intent is logged
 * with a null action instead of throwing.
 */
package com.oplus.melody.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.Logger2;

/**
 * Target of notifications that open nothing by themselves (the "new earphone nearby" notice): the
 * tap only dismisses the notification (auto-cancel), so the broadcast is just logged.
 */
public class PlaceHolderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("PlaceHolderReceiver", "onReceive " + (intent != null ? intent.getAction() : null));
    }
}
