/*
 * Runs after a video animation stage settles, whether it succeeded or failed. It resets the video
 * view, then asks the activity to play the item animation with the captured config, image resource
 * and extra resource id. The outcome is not checked, so a failed video still leads to the item
 * animation.
 */
package com.oplus.melody.component.discovery;

import app.model.card.StateImageRes;

import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import java.util.function.BiConsumer;

public final class VideoAnimationCallback implements BiConsumer {
    public final DiscoveryDialogActivity activity;
    public final MelodyVideoAnimationView videoView;
    public final DiscoveryConfig config;
    public final StateImageRes resource;
    public final int additionResId;

    @Override
    public final void accept(Object result, Object error) {
        DiscoveryDialogActivity activity = this.activity;
        MelodyVideoAnimationView videoView = this.videoView;
        DiscoveryConfig config = this.config;
        StateImageRes resource = this.resource;
        int additionResId = this.additionResId;
        Throwable throwable = (Throwable) error;
        activity.getClass();
        // The video view is reset before the item animation is started.
        videoView.reset();
        activity.playItemAnimation(config, resource, additionResId);
    }

    public VideoAnimationCallback(DiscoveryDialogActivity activity, MelodyVideoAnimationView videoView, DiscoveryConfig config, StateImageRes resource, int additionResId) {
        this.activity = activity;
        this.videoView = videoView;
        this.config = config;
        this.resource = resource;
        this.additionResId = additionResId;
    }
}
