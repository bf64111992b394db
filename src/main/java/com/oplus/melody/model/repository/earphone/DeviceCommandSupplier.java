/*
 * Runs one of four deferred earphone actions, chosen by kind, when get() is called. Kinds 0 to 2
 * treat payload as an address and send one command with param as its value, returning a
 * FutureWrapper made with 5 seconds. The last branch instead treats payload as a
 * hearing-enhancement entity and returns an Integer describe id without sending anything. A
 * payload of the wrong type for its kind fails with a ClassCastException only when get() runs.
 */
package com.oplus.melody.model.repository.earphone;

import android.content.Context;
import android.content.Intent;

import btsdk.util.BtsdkUtils;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import app.briromex.BriroMexUtils;
import app.livedata.FutureWrapper;
import util.AppContext;
import util.Logger2;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class DeviceCommandSupplier implements Supplier<Object> {
    public final int kind;
    public final Object payload;
    /**
     * The int for the chosen kind: spatial type, detect value, camera status, or the enhance type
     * that picks a band list.
     */
    public final int param;

    public DeviceCommandSupplier(Object payload, int param, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.param = param;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                String spatialAddress = (String) this.payload;
                int spatialType = this.param;
                Context spatialContext = AppContext.context;
                Intent spatialIntent = BtsdkUtils.newServiceIntent(spatialContext, 4138);
                spatialIntent.putExtra("param_address", spatialAddress);
                spatialIntent.putExtra("param_headset_spatial_type", spatialType);
                BtsdkUtils.sendServiceIntent(spatialContext, spatialIntent);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
            case 1:
                String detectAddress = (String) this.payload;
                int detectValue = this.param;
                // Hearing detect with type 6 and a trailing 0; the value is passed straight
                // through.
                BtsdkUtils.sendHearingDetect(AppContext.context, detectAddress, 6, detectValue, 0);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
            case 2:
                String cameraAddress = (String) this.payload;
                int cameraStatus = this.param;
                Context appContext = AppContext.context;
                Intent cameraIntent = BtsdkUtils.newServiceIntent(appContext, 4132);
                cameraIntent.putExtra("param_address", cameraAddress);
                cameraIntent.putExtra("param_camera_status", cameraStatus);
                BtsdkUtils.sendServiceIntent(appContext, cameraIntent);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
            default:
                HearingEnhancementEntity hearingEnhancementEntity = (HearingEnhancementEntity) this.payload;
                int enhanceType = this.param;
                int[] typeZeroDescribes = BriroMexUtils.lowBandIds;
                // A saved id wins only when the entity is non-null and the lookup gives a positive
                // id; zero, negatives and lookup exceptions all fall through to a random pick, and
                // exceptions are logged first.
                if (hearingEnhancementEntity != null) {
                    try {
                        int savedDescribe = BriroMexUtils.findRestoreDesId(hearingEnhancementEntity);
                        if (savedDescribe > 0) {
                            return savedDescribe;
                        }
                    } catch (Exception e) {
                        Logger2.printLog(6, "EnhanceDataUtils", "generateRandomDescribe, enhanceType = " + enhanceType, e);
                    }
                }
                // Otherwise pick a random describe id from the list of the enhance type
                Integer describe;
                // Enhance type 0 draws from lowBandIds, 1 from midBandIds and any other value from
                // highBandIds; for example enhance type 1 with a null entity returns a random
                // member of midBandIds.
                if (enhanceType != 0) {
                    if (enhanceType != 1) {
                        int[] otherDescribes = BriroMexUtils.highBandIds;
                        describe = otherDescribes[BriroMexUtils.randomInRange(0, otherDescribes.length)];
                    } else {
                        int[] typeOneDescribes = BriroMexUtils.midBandIds;
                        describe = typeOneDescribes[BriroMexUtils.randomInRange(0, typeOneDescribes.length)];
                    }
                } else {
                    int[] zeroDescribes = BriroMexUtils.lowBandIds;
                    describe = zeroDescribes[BriroMexUtils.randomInRange(0, zeroDescribes.length)];
                }
                return describe;
        }
    }
}
