/*
 * Receives the MediaPlayer's video size changes. For a usable size it posts a VideoSizeChangeTask,
 * so the view is resized on the main thread rather than on the thread the callback arrives on.
 */
package ge;

import android.media.MediaPlayer;


import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import java.util.Objects;

import app.livedata.MelodyThreads;
import util.Logger2;

/**
 * @Description 监听视频宽高变化，并根据宽高做适配
 */
public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    // view = MelodyVideoAnimationView
    public final MelodyVideoAnimationView view;

    public VideoSizeListener(MelodyVideoAnimationView videoAnimationView) {
        this.view = videoAnimationView;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        MelodyVideoAnimationView videoAnimationView = this.view;
        Objects.requireNonNull(videoAnimationView);
        // A size whose width or height is zero or negative, e.g. 0 x 0, is only logged at level 5
        // and the view keeps its current size.
        if (width > 0 && height > 0) {
            MelodyThreads.runOnMainThread(new VideoSizeChangeTask(videoAnimationView, width, height));
            return;
        }
        Logger2.log(5, "MelodyVideoAnimationView", ("onVideoSizeChanged w=" + width + " h=" + height));
    }
}
