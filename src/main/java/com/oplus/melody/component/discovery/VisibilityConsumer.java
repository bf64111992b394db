/*
 * Three shared Consumer instances. HIDE sets a Lottie animation view to GONE (8), SHOW sets any
 * view to VISIBLE (0), and STOP_EAR_SCAN checks the result of a stop-ear-scan command. The last
 * one only logs, and a failed status never throws.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.widget.MelodyLottieAnimationView;

import app.briromex.ControlConstants;
import btsdk.util.BtsdkUtils;
import util.Logger2;

import java.util.function.Consumer;

public final class VisibilityConsumer implements Consumer {
    public static final VisibilityConsumer HIDE = new VisibilityConsumer(0);
    public static final VisibilityConsumer SHOW = new VisibilityConsumer(1);
    public static final VisibilityConsumer STOP_EAR_SCAN = new VisibilityConsumer(2);
    public final int type;

    public VisibilityConsumer(int type) {
        this.type = type;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                ((MelodyLottieAnimationView) obj).setVisibility(8);
                return;
            case 1:
                ((View) obj).setVisibility(0);
                return;
            default:
                SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
                int defaultValue = ControlConstants.DEFAULT_VALUE;
                // Checks that the DTO is non-null before its status is read.
                BtsdkUtils.requireNonNullArg(setCommandDTO, "setCommandState");
                // Status 0 logs success at debug level. Any other value logs the described command
                // at level 6.
                if (setCommandDTO.getSetCommandStatus() == 0) {
                    Logger2.debug("EarScanFragmentV2", "stopEarScan send success...");
                    return;
                } else {
                    Logger2.log(6, "EarScanFragmentV2", "stopEarScan send, setCommandState:" + Logger2.describeCommand(setCommandDTO));
                    return;
                }
        }
    }
}
