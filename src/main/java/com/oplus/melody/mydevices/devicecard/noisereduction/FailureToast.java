/*
 * Runnable that shows a short-duration toast (0 is Toast.LENGTH_SHORT) saying that setting noise
 * reduction failed, using the context it was constructed with.
 */
package com.oplus.melody.mydevices.devicecard.noisereduction;

import android.content.Context;
import android.widget.Toast;

import com.coloros.oppopods.R;

public class FailureToast implements Runnable {

    public final Context context;

    public FailureToast(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, R.string.melody_mydevices_detail_main_set_noise_reduction_failed, 0).show();
    }
}
