/*
 * Runs one deferred earphone command chosen by commandType, with payload as the target and value
 * as the argument. Types 0, 1 and 2 each send one request for the address held in payload:
 * equalizer mode, noise action or hearing detection. Each returns a FutureWrapper constructed with
 * a five-second limit. Any other type treats payload as a list of views, sets each one's
 * visibility to value and returns that value boxed.
 */
package com.oplus.melody.model.repository.earphone;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import btsdk.util.BtsdkUtils;
import com.oplus.melody.btsdk.protocol.commands.EqualizerModeInfo;
import com.oplus.melody.model.repository.briromex.HearingDetectionHelper;
import app.livedata.FutureWrapper;
import util.AppContext;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public final class EarphoneCommandTask implements Supplier<Object> {
    public final int commandType;
    public final Object payload;
    public final int value;

    /**
     * The expected type of payload depends on commandType: a String address for 0 to 2, and a List
     * of View for any other type. A mismatch surfaces as a ClassCastException when get() runs.
     */
    public EarphoneCommandTask(Object payload, int value, int commandType) {
        this.commandType = commandType;
        this.payload = payload;
        this.value = value;
    }

    /**
     * Shortcut for command type 0, so value is the equalizer mode and address is the target
     * device.
     */
    public EarphoneCommandTask(int value, String address) {
        this.commandType = 0;
        this.value = value;
        this.payload = address;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        Object result;
        switch (this.commandType) {
            case 0:
                int mode = this.value;
                String equalizerAddress = (String) this.payload;
                // The mode is wrapped in EqualizerModeInfo and added as an extra beside the
                // address, so both reach the service in one intent.
                EqualizerModeInfo equalizerModeInfo = new EqualizerModeInfo(mode);
                Context context = AppContext.context;
                Intent newServiceIntent = BtsdkUtils.newServiceIntent(context, 4111);
                newServiceIntent.putExtra("param_address", equalizerAddress);
                newServiceIntent.putExtra("param_equalizer_mode_info", equalizerModeInfo);
                BtsdkUtils.sendServiceIntent(context, newServiceIntent);
                result = new FutureWrapper(5L, TimeUnit.SECONDS);
                break;
            case 1:
                String noiseAddress = (String) this.payload;
                int noiseAction = this.value;
                Context noiseContext = AppContext.context;
                Intent noiseIntent = BtsdkUtils.newServiceIntent(noiseContext, 4130);
                noiseIntent.putExtra("param_address", noiseAddress);
                noiseIntent.putExtra("param_noise_action", noiseAction);
                BtsdkUtils.sendServiceIntent(noiseContext, noiseIntent);
                result = new FutureWrapper(5L, TimeUnit.SECONDS);
                break;
            case 2:
                String hearingAddress = (String) this.payload;
                int detectValue = this.value;
                int detectType = HearingDetectionHelper.detectType;
                // Hearing detection goes through sendHearingDetect instead of a hand-built intent.
                // Only value varies here, and the other two numeric arguments are fixed at 2 and
                // 0.
                BtsdkUtils.sendHearingDetect(AppContext.context, hearingAddress, 2, detectValue, 0);
                result = new FutureWrapper(5L, TimeUnit.SECONDS);
                break;
            default:
                // payload holds the views whose visibility is set to value
                List views = (List) this.payload;
                int visibility = this.value;
                Iterator it = views.iterator();
                while (it.hasNext()) {
                    ((View) it.next()).setVisibility(visibility);
                }
                // Returns the visibility that was applied. An empty list changes no view but still
                // returns the value.
                result = Integer.valueOf(visibility);
                break;
        }
        return result;
    }
}
