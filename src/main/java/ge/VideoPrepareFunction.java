/*
 * Function used while preparing a MelodyVideoAnimationView's video, and mode chooses the step.
 * Mode 0 takes a TextureRendererImpl and returns the result of
 * MelodyVideoAnimationView.prepareWithRenderer. Any other mode takes a SurfaceTexture, wraps it in
 * a Surface kept on the view, gives that Surface to the view's player and returns the uri for the
 * next step. The input must match the mode, or the cast throws ClassCastException.
 */
package ge;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import java.util.function.Function;

import util.Logger2;
import util.TextureRendererImpl;

/**
 * @Description 处理视频相关的函数
 */
public final class VideoPrepareFunction implements Function {
    // mode = 0：交给 MelodyVideoAnimationView 处理渲染器；其他：将 SurfaceTexture 绑定到播放器并返回 uri
    public final int mode;
    public final MelodyVideoAnimationView view;
    public final Uri uri;

    public VideoPrepareFunction(MelodyVideoAnimationView videoAnimationView, Uri uri, int mode) {
        this.mode = mode;
        this.view = videoAnimationView;
        this.uri = uri;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.mode) {
            case 0: {
                return MelodyVideoAnimationView.prepareWithRenderer(this.view, this.uri, (TextureRendererImpl) object);
            }
            default: {
                MelodyVideoAnimationView videoAnimationView = this.view;
                Uri uri = this.uri;
                SurfaceTexture surfaceTexture = (SurfaceTexture) object;
                // The Surface is created once per view: later calls reuse it, even when they pass
                // a different SurfaceTexture.
                if (videoAnimationView.surface == null) {
                    videoAnimationView.surface = new Surface(surfaceTexture);
                }
                // 将 surface 设置给 MediaPlayer，MediaPlayer 后续会自动向 surface 写入解码后的视频帧
                if (videoAnimationView.player != null) {
                    videoAnimationView.player.player.setSurface(videoAnimationView.surface);
                }
                Logger2.debug("MelodyVideoAnimationView", "tryPrepare setSurface");
                return uri;
            }
        }
    }
}
