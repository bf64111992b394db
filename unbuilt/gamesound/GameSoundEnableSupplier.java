package gamesound;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.z0_2;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.livedata.FutureWrapper;

import util.AppContext;

/**
 * Nothing is sent when this is built. Each get() sends a new request intent and returns a
 * FutureWrapper created with a 5-second timeout.
 */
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
        Intent intent = z0_2.e(context, 4173, "param_address", addr, "param_game_sound_type", type);
        intent.putExtra("param_game_sound_type_enable", isEnabled);
        y.d_2.V0(context, intent);
        return new FutureWrapper(5L, TimeUnit.SECONDS);
    }
}
