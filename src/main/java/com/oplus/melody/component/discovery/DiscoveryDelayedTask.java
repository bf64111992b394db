package com.oplus.melody.component.discovery;

import app.model.card.StateImageRes;
import util.Logger2;

/**
 * Deferred action chosen by kind: 0 rechecks video playback in the discovery dialog. (The
 * repository's ACL device-info kind is gone: the earphone repository handles connection states
 * itself.)
 */
public final class DiscoveryDelayedTask implements Runnable {
    public final int kind;
    public final Object value;
    public final int value1;
    public final Object value2;
    public final Object value3;

    public DiscoveryDelayedTask(DiscoveryDialogActivity discoveryDialogActivity, int expectedPosition, DiscoveryConfig deviceConfig, StateImageRes stateConfig) {
        this.kind = 0;
        this.value = discoveryDialogActivity;
        this.value1 = expectedPosition;
        this.value2 = deviceConfig;
        this.value3 = stateConfig;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DiscoveryDialogActivity activity = (DiscoveryDialogActivity) this.value;
                int expectedPosition = this.value1;
                DiscoveryConfig deviceConfig = (DiscoveryConfig) this.value2;
                StateImageRes stateConfig = (StateImageRes) this.value3;
                // There is a 16 ms slack. With expectedPosition 3000, a position of 2984 or less
                // while playing waits again, and 2985 counts as the end.
                long position = activity.videoView.getCurrentPosition();
                // The video is still playing and has not reached the expected end yet, so wait again.
                if (16L + position <= expectedPosition && activity.videoView.isPlaying()) {
                    Logger2.debug("DiscoveryDialogActivity", "onVideoEndDelayed expect " + expectedPosition + " but " + position);
                    activity.onVideoEndDelayed(deviceConfig, stateConfig, expectedPosition);
                } else {
                    // The end handler runs once the position is within the slack or playback has
                    // stopped, for whatever reason it stopped.
                    activity.onVideoEnd(deviceConfig, stateConfig);
                }
                return;
            }
        }
    }
}
