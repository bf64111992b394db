/*
 * One eagerly created instance holds two flags that screens read and write directly. Because the
 * fields are volatile, a write on one thread is seen by reads on another, but a check followed by
 * a set is not atomic.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

/**
 * Process-wide flags of the v1 scene screen that must outlive one screen instance: a scene send to
 * the earphone is pending (its result is still to be reported), and the send progress dialog is
 * showing.
 */
public final class ZenModeSceneStatus {
    private static final ZenModeSceneStatus INSTANCE = new ZenModeSceneStatus();

    public volatile boolean sendPending;
    public volatile boolean dialogShowing;

    private ZenModeSceneStatus() {
    }

    public static ZenModeSceneStatus getInstance() {
        return INSTANCE;
    }
}
