/*
 * A multi-purpose Consumer where kind decides how an accepted value reaches the stored function.
 * Kind 0 goes through HealthSettingsModule.handleSwitchResult, kind 10 through
 * LongPowerItem.onLongPowerChanged and kind 12 through HiQualityAudioItem.onHiQualityChanged, each
 * receiving the function and the value together. The remaining cases, 1 to 9, 11, 13 and 14, plus
 * any kind without a case, do the same thing: require a non-null function and invoke it directly
 * with the value.
 */
package com.oplus.melody.alive.component.health.module;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.ui.component.control.guide.GuideConstants;
import com.oplus.melody.ui.component.detail.longpower.LongPowerItem;
import com.oplus.melody.ui.component.detail.tonequality.HiQualityAudioItem;

import app.ui.firmware.FirmwareUpgradeFragment;

import function.OneArgFunction;

import app.gamesound.GameSoundFragment;

import app.briromex.ControlConstants;
import app.briromex.EarScanFragment;

import java.util.function.Consumer;

import obtatix.ui.NcConstants;

public final class CallbackConsumer implements Consumer {
    /**
     * Chosen by whoever constructs the consumer and never changed; a kind of 15 or more, or a
     * negative one, takes the trailing path after the switch.
     */
    public final int kind;
    /**
     * The null check runs on each accept in the direct cases, not in the constructor, so a null
     * function is only checked when a value arrives.
     */
    public final OneArgFunction function;

    public CallbackConsumer(OneArgFunction function, int type) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final void accept(Object object) {
        // For example, kind 3 with value v calls function.invoke(v), while kind 0 with v hands
        // both the function and v to handleSwitchResult instead of invoking it here.
        switch (this.kind) {
            case 0: {
                HealthSettingsModule.handleSwitchResult(this.function, object);
                return;
            }
            case 1: {
                OneArgFunction tmp0 = this.function;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 2: {
                OneArgFunction tmp0 = this.function;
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
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 6: {
                OneArgFunction tmp0 = this.function;
                int n = GuideConstants.Step.Item.POSITION;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 7: {
                OneArgFunction tmp0 = this.function;
                int n = FirmwareUpgradeFragment.NO_FLAG;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 8: {
                OneArgFunction tmp0 = this.function;
                int n = NcConstants.DEFAULT_VALUE;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 9: {
                OneArgFunction tmp0 = this.function;
                int n = GameSoundFragment.MODE;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            // One of the three kinds whose handling lives outside this class; the value is passed
            // through untouched.
            case 10: {
                LongPowerItem.onLongPowerChanged(this.function, object);
                return;
            }
            case 11: {
                OneArgFunction tmp0 = this.function;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 12: {
                HiQualityAudioItem.onHiQualityChanged(this.function, object);
                return;
            }
            case 13: {
                OneArgFunction tmp0 = this.function;
                int n = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
            case 14: {
                OneArgFunction tmp0 = this.function;
                int n = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.invoke(object);
                return;
            }
        }
        // Fallback for kinds without a case, behaving like the direct cases above.
        OneArgFunction tmp0 = this.function;
        int n = ControlConstants.STATE;
        BtsdkUtils.checkNotNullParameter(tmp0, "$tmp0");
        tmp0.invoke(object);
    }
}
