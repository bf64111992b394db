/*
 * Handles the outcome of loading the discovery dialog's background video. On success the video
 * view is shown and the item presenter is refreshed. On failure every background and product view
 * is hidden and the presenter is refreshed with true. After either branch it reads back whether
 * the video view ended up visible and sends that as a tracking event, but only when the captured
 * state is 2 and a current device exists. The activity, state, flag, presenter and config are
 * captured at construction and read on each accept call.
 */
package com.oplus.melody.component.discovery;

import android.net.Uri;

import app.track.AppTrackHelper;
import util.Logger2;

import java.util.function.BiConsumer;

public final class BackgroundUpdater implements BiConsumer {
    public final DiscoveryDialogActivity activity;
    public final int state;
    public final boolean showVideoAsBackground;
    public final DiscoveryDialogActivity.DiscoveryItemPresenter callback;
    public final DiscoveryConfig config;

    @Override
    public final void accept(Object result, Object error) {
        DiscoveryDialogActivity activity = this.activity;
        int state = this.state;
        boolean showVideoAsBackground = this.showVideoAsBackground;
        DiscoveryDialogActivity.DiscoveryItemPresenter callback = this.callback;
        DiscoveryConfig config = this.config;
        Uri uri = (Uri) result;
        Throwable throwable = (Throwable) error;
        activity.getClass();
        int videoShown = 0;
        // The error argument alone picks the branch: null means the load succeeded.
        if (throwable == null) {
            Logger2.info("DiscoveryDialogActivity", "updateBackground END, show video, state=" + state + " showVideoAsBackground=" + showVideoAsBackground);
            activity.backgroundVideoView.setVisibility(0);
            // When the video is the background, the animation and product image are set GONE (8)
            // and the presenter is refreshed with true. Otherwise those views keep their current
            // visibility and the refresh gets false.
            if (showVideoAsBackground) {
                callback.refresh(true, config);
                activity.animationView.setVisibility(8);
                activity.productImageView.setVisibility(8);
            } else {
                callback.refresh(false, config);
            }
        } else {
            activity.backgroundImageView.setVisibility(8);
            activity.backgroundVideoView.setVisibility(8);
            activity.animationView.setVisibility(8);
            activity.productImageView.setVisibility(8);
            callback.refresh(true, config);
        }
        // On success the video view was just set VISIBLE (0), so videoShown becomes 1. On failure
        // it is GONE and videoShown stays 0.
        if (activity.backgroundVideoView.getVisibility() == 0) {
            videoShown = 1;
        }
        DiscoveryDevice device = activity.getCurrentDevice();
        if (device != null && state == 2) {
            // Event code 6 carries "1" or "0" as its string, and the five numeric slots are passed
            // as zero.
            AppTrackHelper.trackDiscoverDialog(device.getProductId(), device.getId(), 6, Integer.toString(videoShown), 0, 0, 0, 0, 0);
        }
    }

    public BackgroundUpdater(DiscoveryDialogActivity activity, int state, boolean showVideoAsBackground, DiscoveryDialogActivity.DiscoveryItemPresenter callback, DiscoveryConfig config) {
        this.activity = activity;
        this.state = state;
        this.showVideoAsBackground = showVideoAsBackground;
        this.callback = callback;
        this.config = config;
    }
}
