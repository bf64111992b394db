/*
 * Acts only on ACTION_OTA_LISTENER, forwarding its stage, progress and status extras to the shared
 * ZenModeSceneManager. Every other action, including a null intent, is only logged.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.Logger2;

/**
 * Receives the zen scene broadcasts of the app (registered by the zen page while it lives): the
 * OTA progress of a scene file being sent to the earphone goes to ZenModeSceneManager; a tap on the
 * transfer notification just brings the page back (nothing to do here).
 */
public class ZenModeScene extends BroadcastReceiver {
    public static final String ACTION_OTA_LISTENER = "com.oplus.melody.ui.zenmode.scene.OTA_LISTENER";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.oplus.melody.ui.zenmode.scene.NOTIFICATION_CLICKED";
    private static final String TAG = "ZenModeScene";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which falls through to the log branch instead of
        // throwing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_OTA_LISTENER.equals(action)) {
            // Missing extras default to stage -1, progress 0 and status -1. Stage -1 lands in the
            // manager's unknown-stage log.
            ZenModeSceneManager.getInstance().onOtaEvent(intent.getIntExtra("stage", -1),
                    intent.getIntExtra("progress", 0), intent.getIntExtra("status", -1));
        } else {
            Logger2.debug(TAG, "onReceive " + action);
        }
    }
}
