/*
 * Carries an asynchronous seek result back to the activity: the activity keeps the seek target in
 * pendingSeekPosition, and this callback compares its reported position with it before ending the
 * segment.
 */
package com.oplus.melody.component.discovery;

import app.model.card.StateImageRes;
import util.Logger2;

import java.util.function.BiConsumer;

/**
 * Runs when the popup video finished seeking to the end frame of a segment (kind 0): the pending
 * seek is cleared and the segment ends there (it loops or holds the frame). A failed seek is only
 * logged; the segment still ends so the popup does not stall.
 */
public final class SeekCompleteCallback implements BiConsumer<Integer, Throwable> {
    public final DiscoveryDialogActivity activity;
    public final DiscoveryConfig config;
    public final StateImageRes segment;
    public final int kind;

    public SeekCompleteCallback(DiscoveryDialogActivity activity, DiscoveryConfig config, StateImageRes segment, int kind) {
        this.activity = activity;
        this.config = config;
        this.segment = segment;
        this.kind = kind;
    }

    @Override
    public void accept(Integer position, Throwable error) {
        if (error != null) {
            Logger2.log(5, "DiscoveryDialogActivity", "seek to segment end failed", error);
        }
        // A newer seek replaced this one: it ends its own segment.
        if (position != null && this.activity.pendingSeekPosition != -1 && this.activity.pendingSeekPosition != position) {
            return;
        }
        // Reached when position is null, nothing is pending (-1) or the positions match; with
        // pending 4000, a report of 4000 gets here, while a report of 2500 returned above.
        this.activity.pendingSeekPosition = -1;
        this.activity.onSegmentEnd(this.config, this.segment);
    }
}
