/*
 * Links a TextureView's surface life cycle to a MelodyVideoAnimationView. When the surface becomes
 * available, it completes the view's surfaceTextureFuture with it, so work waiting on that future
 * can go on. When the surface is destroyed, it calls the view's release with argument 1. Size
 * changes are only logged, and frame updates are ignored.
 */
package ge;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import java.util.concurrent.CompletableFuture;

import util.Logger2;

/**
 * @Description 视频动画控件的 SurfaceTexture 监听器
 */
public class VideoSurfaceListener implements TextureView.SurfaceTextureListener {

    // view = MelodyVideoAnimationView
    public final MelodyVideoAnimationView view;

    public VideoSurfaceListener(MelodyVideoAnimationView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger2.debug("MelodyVideoAnimationView", "onSurfaceTextureAvailable");
        // 表示用于绑定 MediaPlayer 输出的 Surface，解码视频将通过它渲染到 TextureView 上
        CompletableFuture<SurfaceTexture> completableFuture = this.view.surfaceTextureFuture;
        // A null future, or one already done, is left alone, so only the first available
        // SurfaceTexture completes it.
        if (completableFuture != null && !completableFuture.isDone()) {
            completableFuture.complete(surfaceTexture);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger2.debug("MelodyVideoAnimationView", "onSurfaceTextureDestroyed");
        this.view.release(1);
        // Returning true tells TextureView that no more rendering will go into this
        // SurfaceTexture, so it may release it itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Logger2.debug("MelodyVideoAnimationView", "onSurfaceTextureSizeChanged");
    }
}
