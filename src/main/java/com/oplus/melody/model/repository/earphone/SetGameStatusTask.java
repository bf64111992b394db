/*
 * Sends a game type and game status for one device when get() runs. It builds a service intent
 * with code 4170, attaches the address, type and status as extras, and sends it once. It then
 * returns a FutureWrapper constructed with a five-second limit. Nothing is sent at construction,
 * and each call to get() sends again.
 */
package com.oplus.melody.model.repository.earphone;

import android.content.Context;
import android.content.Intent;


import btsdk.util.BtsdkUtils;
import app.livedata.FutureWrapper;
import util.AppContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class SetGameStatusTask implements Supplier<Object> {
    public final String address;
    public final int gameType;
    public final int gameStatus;

    public SetGameStatusTask(String address, int gameType, int gameStatus) {
        this.address = address;
        this.gameType = gameType;
        this.gameStatus = gameStatus;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        String address = this.address;
        int gameType = this.gameType;
        int gameStatus = this.gameStatus;
        Context context = AppContext.context;
        Intent newServiceIntent = BtsdkUtils.newServiceIntent(context, 4170).putExtra("param_address", address).putExtra("param_game_type", gameType);
        // Game status is added to the intent built by newServiceIntent before sending, so all three
        // values go out in the same request.
        newServiceIntent.putExtra("param_game_status", gameStatus);
        // Sending must come after every putExtra call, because extras added to the intent after
        // this call would not be part of the request.
        BtsdkUtils.sendServiceIntent(context, newServiceIntent);
        return new FutureWrapper(5L, TimeUnit.SECONDS);
    }
}
