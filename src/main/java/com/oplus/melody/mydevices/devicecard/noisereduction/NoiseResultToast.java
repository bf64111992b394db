/*
 * Runnable that shows a short toast chosen by the stored error code: 14 shows the
 * need-to-wear-earphones message, and any other code shows the generic noise-reduction failure
 * message.
 */
package com.oplus.melody.mydevices.devicecard.noisereduction;

import android.content.Context;
import android.widget.Toast;

import com.coloros.oppopods.R;

public class NoiseResultToast implements Runnable {

    public final int errorCode;
    public final Context context;

    public NoiseResultToast(int errorCode, Context context) {
        this.errorCode = errorCode;
        this.context = context;
    }

    @Override
    public void run() {
        if (errorCode == 14) {
            Toast.makeText(context, R.string.melody_mydevices_detail_main_need_wear_earphone, 0).show();
        } else {
            Toast.makeText(context, R.string.melody_mydevices_detail_main_set_noise_reduction_failed, 0).show();
        }
    }
}
