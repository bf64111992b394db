/*
 * Binds a MediaPlayerHolder to a Surface. The constructor runs init only when both uri and surface
 * are present, and the onBeforePrepare override attaches the surface to player so decoded frames
 * have a target.
 */
package util;

import android.net.Uri;
import android.view.Surface;

/**
 * A player that renders a video into a surface (of a TextureView). It prepares at once, so a new
 * instance is ready (isPrepared) unless the file cannot be played.
 */
public class TextureRendererImpl extends MediaPlayerHolder {
    private final Surface mSurface;

    public TextureRendererImpl(Uri uri, Surface surface) {
        super(uri);
        this.mSurface = surface;
        if (uri != null && surface != null) {
            init();
        }
    }

    @Override
    protected void onBeforePrepare() {
        if (mSurface != null) {
            player.setSurface(mSurface);
        }
    }
}
