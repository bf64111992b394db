/*
 * A single Consumer class that stands in for several callbacks, with kind choosing what accept
 * does with the value. Kinds 0, 1 and 8 delegate to HealthCalibrationModule.handleResult,
 * HealthSettingsModule.handleSettingsResult and FreeDialogItem.onBrivoLioChanged, passing both the
 * stored function and the value. Every other kind, including values with no case, checks that the
 * function is non-null and invokes it with the value.
 */
package com.oplus.melody.alive.component.health.module;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.ui.component.detail.freedialog.FreeDialogItem;

import function.OneArgFunction;

import app.gamesound.GameSoundFragment;

import app.briromex.ControlConstants;

import java.util.function.Consumer;

import app.livedata.MessengerClient;

import triangle.TriangleMyDeviceRepositoryImpl;

public final class ActionConsumer implements Consumer {
    /**
     * Fixed at construction; for example kind 0 sends every accepted value through the calibration
     * handler, while kind 4 or 42 just invokes function.
     */
    public final int kind;
    /**
     * Callback that receives the accepted value, either directly or through one of the three
     * delegating handlers.
     */
    public final OneArgFunction function;

    public ActionConsumer(OneArgFunction function, int type) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final void accept(Object object) {
        switch (this.kind) {
            case 0: {
                HealthCalibrationModule.handleResult(this.function, object);
                return;
            }
            case 1: {
                HealthSettingsModule.handleSettingsResult(this.function, object);
                return;
            }
            case 2: {
                // Kinds 2 to 7, 9 and 10 all share this pattern: a null check, then a direct
                // invoke with the value unchanged.
                OneArgFunction tmp0 = this.function;
                MessengerClient messengerClient = MessengerClient.INSTANCE;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 3: {
                OneArgFunction tmp0 = this.function;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 4: {
                OneArgFunction tmp0 = this.function;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 5: {
                OneArgFunction tmp0 = this.function;
                int n = TriangleMyDeviceRepositoryImpl.STATE;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 6: {
                OneArgFunction tmp0 = this.function;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 7: {
                OneArgFunction tmp0 = this.function;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 8: {
                FreeDialogItem.onBrivoLioChanged(this.function, object);
                return;
            }
            case 9: {
                OneArgFunction tmp0 = this.function;
                int n = GameSoundFragment.MODE;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 10: {
                OneArgFunction tmp0 = this.function;
                int n = GameSoundFragment.MODE;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
        }
        // Reached only for kinds without a case, which get the same direct invoke as the numbered
        // passthrough cases.
        OneArgFunction tmp0 = this.function;
        int n = ControlConstants.STATE;
        BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
        tmp0.invoke(object);
    }
}
