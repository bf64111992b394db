/*
 * Packs an address and three int values into one of two service commands when get() runs. Kind 0
 * sends codec settings as command 4160, and any other kind sends bass-engine values as command
 * 4162. The three ints are positional, so first, second and third become different extras per
 * kind, and callers must order them to match. Each call sends a new intent and returns a new
 * FutureWrapper made with 5 seconds.
 */
package com.oplus.melody.model.repository.earphone;

import android.content.Context;
import android.content.Intent;

import btsdk.util.BtsdkUtils;
import app.livedata.FutureWrapper;
import util.AppContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class AudioParamSupplier implements Supplier<Object> {
    public final int kind;
    public final String address;
    public final int first;
    public final int second;
    public final int third;

    /**
     * Argument order differs from field order: kind comes last, after the three positional values.
     */
    public AudioParamSupplier(String address, int first, int second, int third, int kind) {
        this.kind = kind;
        this.address = address;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                String codecAddress = this.address;
                // For codec: first is the codec type, second the hi-res switch status, third the
                // all-capability value.
                int codecType = this.first;
                int hiresStatus = this.second;
                int allCapability = this.third;
                Context appContext = AppContext.context;
                Intent codecIntent = BtsdkUtils.newServiceIntent(appContext, 4160);
                codecIntent.putExtra("param_address", codecAddress);
                codecIntent.putExtra("param_high_audio_codec_type", codecType);
                codecIntent.putExtra("param_hires_switch_status", hiresStatus);
                codecIntent.putExtra("param_all_capability", allCapability);
                BtsdkUtils.sendServiceIntent(appContext, codecIntent);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
            default:
                String bassAddress = this.address;
                // For bass: first is the minimum, second the maximum, third the current engine
                // value; no range check is made here.
                int minValue = this.first;
                int maxValue = this.second;
                int currentValue = this.third;
                Context bassContext = AppContext.context;
                Intent bassIntent = BtsdkUtils.newServiceIntent(bassContext, 4162);
                bassIntent.putExtra("param_address", bassAddress);
                bassIntent.putExtra("param_bass_engine_min_value", minValue);
                bassIntent.putExtra("param_bass_engine_max_value", maxValue);
                bassIntent.putExtra("param_bass_engine_current_value", currentValue);
                BtsdkUtils.sendServiceIntent(bassContext, bassIntent);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
        }
    }
}
