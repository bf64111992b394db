package com.oplus.melody.alive.component.clicktakephoto;

import java.util.function.Consumer;

import util.Logger2;

/**
 * Click-to-take-photo component: follows whether the camera is open, so an earphone click can take
 * a photo only while it is. Camera events arrive as {@link #EVENT_OPEN} / {@link #EVENT_CLOSE}.
 */
public final class CameraManager {
    private static final String TAG = "CameraManager";
    public static final String EVENT_OPEN = "open";
    public static final String EVENT_CLOSE = "close";

    private volatile boolean cameraOpened;
    private volatile Consumer<Boolean> listener;

    /** app.dispatch2.DispatchTask kind 5: a camera event; the listener hears only real changes. */
    public static void onCameraEvent(CameraManager manager, String event) {
        boolean opened;
        if (EVENT_OPEN.equalsIgnoreCase(event)) {
            opened = true;
        } else if (EVENT_CLOSE.equalsIgnoreCase(event)) {
            opened = false;
        } else {
            Logger2.log(5, TAG, "onCameraEvent, unknown event " + event);
            return;
        }
        if (manager.cameraOpened == opened) {
            return;
        }
        manager.cameraOpened = opened;
        Logger2.debug(TAG, "onCameraEvent, camera opened: " + opened);
        Consumer<Boolean> current = manager.listener;
        if (current != null) {
            current.accept(opened);
        }
    }

    public boolean isCameraOpened() {
        return cameraOpened;
    }

    public void setListener(Consumer<Boolean> listener) {
        this.listener = listener;
    }
}
