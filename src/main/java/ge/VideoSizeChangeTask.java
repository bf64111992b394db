/*
 * Runnable that holds one video width and height and applies them through adjustVideoSize on a
 * MelodyVideoAnimationView when it runs; VideoSizeListener posts it to the main thread.
 */
package ge;

import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

/**
 * @Description 执行指定 view = MelodyVideoAnimationView 宽高变化逻辑的可运行任务。
 */
public final class VideoSizeChangeTask implements Runnable {
    public final MelodyVideoAnimationView view;
    public final int height;
    public final int width;

    public VideoSizeChangeTask(MelodyVideoAnimationView videoAnimationView, int width, int height) {
        this.view = videoAnimationView;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        MelodyVideoAnimationView videoAnimationView = this.view;
        int width = this.width;
        int height = this.height;
        videoAnimationView.adjustVideoSize(width, height);
    }
}
