/*
 * Defers one of three earphone commands until get() runs: a hearing detect with type 5, a
 * noise-reduction mode change, or a spatial-audio status change, each carrying the address and one
 * int value. Each branch returns a FutureWrapper made with 5 seconds, and each call sends again.
 */
package com.oplus.melody.model.repository.earphone;

import android.content.Context;
import android.content.Intent;

import btsdk.util.BtsdkUtils;
import com.oplus.melody.btsdk.protocol.commands.CurrentNoiseModeInfo;
import app.livedata.FutureWrapper;
import util.AppContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class NoiseModeSupplier implements Supplier<Object> {
    public final int kind;
    public final int value;
    public final String address;

    /**
     * Three-argument form; the two-argument constructor below fixes kind at 1 and takes value
     * before address.
     */
    public NoiseModeSupplier(String address, int value, int kind) {
        this.kind = kind;
        this.address = address;
        this.value = value;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                String detectAddress = this.address;
                int detectValue = this.value;
                BtsdkUtils.sendHearingDetect(AppContext.context, detectAddress, 5, detectValue, 0);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
            case 1:
                int noiseMode = this.value;
                String noiseAddress = this.address;
                CurrentNoiseModeInfo currentNoiseModeInfo = new CurrentNoiseModeInfo();
                // The mode travels inside a CurrentNoiseModeInfo of type 1, with the mode value
                // set under a true flag, rather than as a plain int extra.
                currentNoiseModeInfo.setType(1);
                currentNoiseModeInfo.setCurrentNoiseReductionModeValue(noiseMode, true);
                Context noiseContext = AppContext.context;
                Intent noiseIntent = BtsdkUtils.newServiceIntent(noiseContext, 4110);
                noiseIntent.putExtra("param_address", noiseAddress);
                noiseIntent.putExtra("param_current_noise_mode_info", currentNoiseModeInfo);
                BtsdkUtils.sendServiceIntent(noiseContext, noiseIntent);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
            default:
                // Kinds other than 0 and 1, such as 2, send the value as the spatial-audio status
                // with command 4164.
                String spatialAddress = this.address;
                int spatialStatus = this.value;
                Context spatialContext = AppContext.context;
                Intent spatialIntent = BtsdkUtils.newServiceIntent(spatialContext, 4164);
                spatialIntent.putExtra("param_address", spatialAddress);
                spatialIntent.putExtra("param_spatial_audio_status", spatialStatus);
                BtsdkUtils.sendServiceIntent(spatialContext, spatialIntent);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
        }
    }

    /**
     * Shortcut for the noise-mode branch; its argument order is value then address, the reverse of
     * the other constructor.
     */
    public NoiseModeSupplier(int value, String address) {
        this.kind = 1;
        this.value = value;
        this.address = address;
    }
}
