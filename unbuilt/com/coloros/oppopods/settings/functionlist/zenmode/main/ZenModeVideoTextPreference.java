/*
 * Shows a looping video inside a preference row, with a still image over it until playback begins.
 * Binding looks up the surface and image views, loads the image from the raw resource the video
 * uses, then calls setupVideo. setupVideo releases any earlier player, creates a new one for the
 * current day or night variant and attaches it to the surface. The image is hidden shortly after
 * the first frame renders; restartVideo and releaseVideo let the host rebuild or drop the player.
 */
package com.coloros.oppopods.settings.functionlist.zenmode.main;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.E;
import androidx.preference.Preference;

import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.R;
import com.coloros.oppopods.utils.ImageLoader;
import com.coloros.oppopods.utils.ScreenUtils;

public class ZenModeVideoTextPreference extends Preference {

    /**
     * Created in setupVideo, then stopped, released and set to null in releaseVideo; it is null
     * between those calls.
     */
    MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private ImageView imageView;
    boolean surfaceCallbackEnabled = true;
    SurfaceHolder surfaceHolder;
    /**
     * Kept so the previous callback can be removed from the holder before a new one is added;
     * otherwise each rebind would stack another callback on the same holder.
     */
    private SurfaceHolder.Callback videoSurfaceCallback;

    public ZenModeVideoTextPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void setupVideo() {
        // restartVideo can reach this before any view is bound, while surfaceView and imageView
        // are still null.
        if (surfaceView == null) {
            return;
        }
        surfaceView.setZOrderOnTop(false);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        imageView.setVisibility(View.VISIBLE);

        final int resId =
            ScreenUtils.isNightMode(g())  ? R.raw.zen_ignore_video_night
                : R.raw.zen_ignore_video;

        releaseVideo();
        if (surfaceHolder != null && videoSurfaceCallback != null) {
            surfaceHolder.removeCallback(videoSurfaceCallback);
        }
        mediaPlayer = MediaPlayer.create(g(), resId);
        surfaceHolder = surfaceView.getHolder();

        // With the callback enabled, attaching the display is left to VideoSurfaceCallback, unless
        // the surface already exists (a rebind), as its creation is not reported again. Otherwise
        // the holder is attached here directly.
        if (surfaceCallbackEnabled) {
            videoSurfaceCallback = new VideoSurfaceCallback(this);
            surfaceHolder.addCallback(videoSurfaceCallback);
            if (surfaceHolder.getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        } else {
            mediaPlayer.setDisplay(surfaceHolder);
        }

        mediaPlayer.setOnPreparedListener(mp -> {
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        });

        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // Hiding waits 300 ms after the first frame and happens only if the image has
                // window focus at that point; otherwise the cover stays visible.
                MainHandler.getHandler().postDelayed(() -> {
                    if (imageView.hasWindowFocus()) {
                        imageView.setVisibility(View.GONE);
                    }
                }, 300L);
            }
            return false;
        });

    }

    public void restartVideo() {
        releaseVideo();
        setupVideo();
    }

    public void releaseVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setImageVisible(boolean visible) {
        if (imageView != null) {
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public ZenModeVideoTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void a(E holder) {
        super.a(holder);
        // The row takes no clicks or focus, so tapping the video does nothing.
        holder.b.setClickable(false);
        holder.b.setFocusable(false);

        surfaceView = (SurfaceView) holder.c(2131297077);
        imageView = (ImageView) holder.c(2131297078);

        // Uses the same night-mode check as setupVideo, so the cover image comes from the resource
        // the video plays.
        String uriPath = "android.resource://" + g().getPackageName() + "/"
            + (ScreenUtils.isNightMode(g()) ? R.raw.zen_ignore_video_night
            : R.raw.zen_ignore_video);
        Uri imgUri = Uri.parse(uriPath);

        ImageLoader.loadImage(g(), imgUri, imageView, 100000L);
        setupVideo();

    }

    public ZenModeVideoTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZenModeVideoTextPreference(Context context) {
        super(context);
    }
}
