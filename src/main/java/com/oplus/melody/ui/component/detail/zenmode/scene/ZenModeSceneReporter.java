/*
 * A single shared instance turns the end of a scene send into user feedback. report logs the
 * outcome, scene id and title under one tag. It then shows the message resource as a toast through
 * the application context, so no activity is needed.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import btsdk.util.BtsdkUtils;
import util.AppContext;
import util.Logger2;

/**
 * Tells the user how sending a scene to the earphone ended (a toast, from any thread) and logs it
 * with the scene.
 */
public final class ZenModeSceneReporter {
    private static final String TAG = "ZenModeSceneReporter";
    private static final ZenModeSceneReporter INSTANCE = new ZenModeSceneReporter();

    private ZenModeSceneReporter() {
    }

    public static ZenModeSceneReporter getInstance() {
        return INSTANCE;
    }

    public void report(boolean success, int messageRes, String sceneTitle, String sceneId) {
        Logger2.info(TAG, "report success=" + success + " scene=" + sceneId + " title=" + sceneTitle);
        BtsdkUtils.showToast(AppContext.context, messageRes);
    }
}
