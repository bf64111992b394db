/*
 * Applies one of two steps, picked by kind, with a stored position and start time. Kind 0, built
 * from the activity, seeks the activity's video view to the position and logs the delay measured
 * from a System.nanoTime start. Kind 1, built from a key, chooses how to load detail source for a
 * ResourceInfo and returns that future, timing against System.currentTimeMillis. The two
 * constructors use different time bases, so startTime must come from the clock that matches the
 * kind.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.ui.widget.MelodyDetailModelView;
import app.detail2.DetailSourceDTO;
import app.detail2.ModelRepository;
import util.FileUtils;
import util.Logger2;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public final class DiscoverySourceFunction implements Function {
    public final int kind;
    public final Object target;
    public final int position;
    public final long startTime;

    public DiscoverySourceFunction(long startTime, String key, int position) {
        this.kind = 1;
        this.startTime = startTime;
        this.target = key;
        this.position = position;
    }

    public DiscoverySourceFunction(DiscoveryDialogActivity discoveryDialogActivity, int position, long startTime) {
        this.kind = 0;
        this.target = discoveryDialogActivity;
        this.position = position;
        this.startTime = startTime;
    }

    @Override
    public final Object apply(Object value) {
        switch (this.kind) {
            case 0:
                DiscoveryDialogActivity discoveryDialogActivity = (DiscoveryDialogActivity) this.target;
                int seekPosition = this.position;
                long startNanos = this.startTime;
                Integer result = (Integer) value;
                View[] sharedViews = DiscoveryDialogActivity.sharedViews;
                Objects.requireNonNull(discoveryDialogActivity);
                // startTime is in nanoseconds here, so a start 250,000,000 ns ago logs delay=250.
                Logger2.debug("DiscoveryDialogActivity", "seekVideoWithAnimation fadeOut seek=" + seekPosition + " delay=" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos));
                return discoveryDialogActivity.videoView.seekTo(seekPosition);
            default:
                long startMillis = this.startTime;
                String key = (String) this.target;
                int index = this.position;
                ResourceInfo resourceInfo = (ResourceInfo) value;
                CompletableFuture<DetailSourceDTO> future;
                // The state is loaded from the resource only if it is non-null, detail is
                // supported, and the model file or the picture file exists on disk; otherwise it
                // is queried by key and index.
                if (resourceInfo != null && MelodyDetailModelView.isDetailSupported()
                        && (FileUtils.exists(resourceInfo.getModelFilePath()) || FileUtils.exists(resourceInfo.getPicFilePath()))) {
                    if (Logger2.debuggable) {
                        Logger2.debug("DetailMainViewModel", "requestAllSource ok, totalTime: " + (System.currentTimeMillis() - startMillis) + ", entity: " + resourceInfo);
                    }
                    future = ModelRepository.getInstance().loadState(resourceInfo);
                } else {
                    // This warning is logged for every fallback, including a non-null entity whose
                    // files are missing or when detail is unsupported, although the text mentions
                    // only a null entity.
                    Logger2.log(5, "DetailMainViewModel", "requestAllSource, entity is null, download default 2d image, totalTime: " + (System.currentTimeMillis() - startMillis));
                    future = ModelRepository.getInstance().queryState(key, index);
                }
                return future;
        }
    }
}
