/*
 * Supplies one set-game-sound request: each get sends a service intent with command code 4173
 * carrying the address, sound type and enable flag, then returns a new FutureWrapper built with 5
 * seconds. LocalGameSoundRepository hands it to ComputeFunction, so the returned future becomes
 * the pending entry for that address.
 */
package gamesound;

import android.content.Context;
import android.content.Intent;


import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.livedata.FutureWrapper;

import util.AppContext;
import btsdk.util.BtsdkUtils;

public final class GameSoundEnableSupplier implements Supplier {
    public final String address;
    public final int soundType;
    public final boolean enable;

    public GameSoundEnableSupplier(String address, int soundType, boolean enable) {
        this.address = address;
        this.soundType = soundType;
        this.enable = enable;
    }

    @Override
    public final Object get() {
        String addr = this.address;
        int type = this.soundType;
        boolean isEnabled = this.enable;
        Context context = AppContext.context;
        Intent intent = BtsdkUtils.newServiceIntent(context, 4173).putExtra("param_address", addr).putExtra("param_game_sound_type", type);
        intent.putExtra("param_game_sound_type_enable", isEnabled);
        BtsdkUtils.sendServiceIntent(context, intent);
        return new FutureWrapper(5L, TimeUnit.SECONDS);
    }
}
