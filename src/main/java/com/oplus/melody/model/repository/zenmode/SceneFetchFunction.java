/*
 * Function with two unrelated jobs picked by constructor. The constructor that takes a list key
 * builds a step returning a future of the scene list: it serves the list it is given while the
 * cached copy is fresh. Otherwise it fetches a token, queries the server, stores the result
 * through SceneListCacheWriter and hands errors to ExceptionHandlingFunction. The context
 * constructor builds a step that ignores its input and returns whatever
 * NoiseReductionCommand.setDeviceTwoValues returns.
 */
package com.oplus.melody.model.repository.zenmode;

import android.content.Context;

import com.oplus.melody.model.net.DeviceQueryFunction;
import com.oplus.melody.model.net.NetApiService;
import com.oplus.melody.mydevices.devicecard.noisereduction.NoiseReductionCommand;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import app.helper.MelodyPreferences;
import btsdk.util.BtsdkUtils;
import download.ExceptionHandlingFunction;
import util.Logger2;

public final class SceneFetchFunction implements Function {

    public final int variant;
    public final Object payload;
    public final String primary;
    public final String secondary;
    public final int number;

    @Override // java.util.function.Function
    public final Object apply(Object input) {
        switch (this.variant) {
            case 0: {
                String keyPart = this.primary;
                int keyNumber = this.number;
                String keySuffix = this.secondary;
                String listKey = (String) this.payload;
                List list = (List) input;
                // The timestamp key is built from the same parts as the scene keys but with the
                // time prefix; SceneListCacheWriter stores the fetch time under it.
                String cacheKey = ZenModeRepository2.buildKey("time", keyPart, keyNumber, keySuffix);
                // A null or empty list always goes to the network, whatever the timestamp says.
                if (!BtsdkUtils.isEmptyOrNull(list)) {
                    // With no stored time the default 0 makes the list expired, since both the
                    // 6-hour gap and the day change hold against the epoch.
                    long lastTime = MelodyPreferences.getNamedPreferences("melody-model-zen2")
                            .getLong(cacheKey, 0L);
                    long currentTimeMillis = System.currentTimeMillis();
                    // The cached list expires after 6 hours, but only once the day has changed.
                    boolean expired = currentTimeMillis > TimeUnit.HOURS.toMillis(6L) + lastTime;
                    if (expired) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(lastTime);
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTimeInMillis(currentTimeMillis);
                        // Fields 1 and 6 are Calendar.YEAR and DAY_OF_YEAR in the default time
                        // zone. Example: saved at 23:00 and now 05:30 the next day gives 6.5 hours
                        // and a new day, so it refetches; saved at 01:00 and now 08:00 the same
                        // day gives 7 hours but the same day, so the local list is kept.
                        expired = !(calendar.get(1) == calendar2.get(1)
                                && calendar.get(6) == calendar2.get(6));
                    }
                    if (!expired) {
                        Logger2.i("ZenModeRepository",
                                "downloadSceneV2 LOCAL " + listKey + " size=" + list.size());
                        return CompletableFuture.completedFuture(list);
                    }
                }
                Logger2.i("ZenModeRepository", "downloadSceneV2 REMOTE START " + listKey);
                NetApiService netApiService = NetApiService.getInstance();
                // The token request takes keySuffix, keyPart and the number as text, in that
                // order; the given list is passed on to the writer and the error handler.
                return netApiService.fetchToken(
                                keySuffix, keyPart, String.valueOf(keyNumber))
                        .thenApply(
                                new DeviceQueryFunction(netApiService, 1))
                        .thenApply(new SceneListCacheWriter(keyPart, keyNumber, keySuffix,
                                listKey, cacheKey, list))
                        .exceptionally(
                                new ExceptionHandlingFunction(listKey,
                                        list, 2));
            }
            default: {
                Context context = (Context) this.payload;
                String primary = this.primary;
                String secondary = this.secondary;
                int number = this.number;
                // The input is ignored; only the stored context, strings and number reach the
                // command.
                Void unused = (Void) input;
                return NoiseReductionCommand.setDeviceTwoValues(context, primary, secondary, number);
            }
        }
    }

    public SceneFetchFunction(Context context, String primary, String secondary, int number) {
        // Variant 1 selects the device command branch; any value other than 0 would do the same.
        this.variant = 1;
        this.payload = context;
        this.primary = primary;
        this.secondary = secondary;
        this.number = number;
    }

    public SceneFetchFunction(String primary, int number, String secondary, String listKey) {
        this.variant = 0;
        this.primary = primary;
        this.number = number;
        this.secondary = secondary;
        // The list key goes into payload, which the list branch reads back as a String.
        this.payload = listKey;
    }
}
