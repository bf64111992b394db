/*
 * loadVideo records the wanted uri, waits on one shared surface-texture future, and builds a
 * renderer on a pool thread. It then prepares the renderer on the main executor and hands the
 * result on to a final compose step. The fields videoUri, player, surface and surfaceTextureFuture
 * are shared by every pending load. prepareWithRenderer compares uris so that a stale renderer is
 * released instead of replacing the player. release(1) drops the surface and the future, so the
 * next load waits for a fresh texture. The seek, play and wait helpers return futures that
 * complete from player callbacks or from per-frame polling.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.oplus.melody.ui.component.detail.zenmode.scene.AudioFocusListener;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.detail2.MultiCaseSupplier;
import app.detail2.SourceUpdateFunction;
import app.livedata.MelodyThreads;
import firmware.ResultMapper;
import ge.VideoPrepareFunction;
import ge.VideoSurfaceListener;
import util.MediaPlayerHolder;
import util.Logger2;
import util.TextureRendererImpl;

/**
 * Plays a guide or animation video in a TextureView, scaled to fit the view without distortion.
 * Loading waits for the surface, prepares a player on a worker thread and retries when the uri
 * changed meanwhile.
 */
public class MelodyVideoAnimationView extends TextureView {
    public static final int DEFAULT_FLAG = 0;
    public static final int DEFAULT_TYPE = 0;
    private static final String TAG = "MelodyVideoAnimationView";
    /**
     * Attempts 0, 1 and 2 run; attempt 3 fails at once.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Created once from the first texture and reused by every later load. Only release(1) clears
     * it.
     */
    public Surface surface;
    public TextureRendererImpl player;
    public Uri videoUri;
    /**
     * Completed once with the texture and reused by later loads. If the view has no texture yet,
     * it stays pending until completed elsewhere.
     */
    public CompletableFuture<SurfaceTexture> surfaceTextureFuture;
    public final AudioFocusListener audioFocusListener = new AudioFocusListener(this, 3);
    /**
     * Applied to each renderer as prepareWithRenderer installs it.
     */
    private boolean mLooping = true;
    /**
     * The last video size, kept so onSizeChanged can rescale when the view size changes.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public MelodyVideoAnimationView(Context context) {
        this(context, null);
    }

    public MelodyVideoAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new VideoSurfaceListener(this));
    }

    /** Loads and starts the video of a file. */
    public CompletableFuture<Uri> setVideoFile(java.io.File file) {
        return loadVideo(Uri.fromFile(file), 0);
    }

    /**
     * Loads the uri: waits for the surface, prepares a player for it, then starts it. A result for an
     * older uri loads the current one again (at most MAX_ATTEMPTS times).
     */
    public CompletableFuture<Uri> loadVideo(Uri uri, int attempt) {
        if (attempt >= MAX_ATTEMPTS) {
            CompletableFuture<Uri> failed = new CompletableFuture<>();
            failed.completeExceptionally(new IllegalStateException("too many attempts for " + uri));
            return failed;
        }
        // This is set before any async step, so pipelines started for older uris see a mismatch in
        // prepareWithRenderer.
        videoUri = uri;
        // A failed future is replaced so a new load does not inherit the old failure. A pending or
        // completed one is kept.
        if (surfaceTextureFuture == null || surfaceTextureFuture.isCompletedExceptionally()) {
            surfaceTextureFuture = new CompletableFuture<>();
        }
        // This completes the future directly when the texture already exists. The isDone check
        // leaves an already completed future untouched.
        if (isAvailable() && !surfaceTextureFuture.isDone()) {
            surfaceTextureFuture.complete(getSurfaceTexture());
        }
        CompletableFuture<Uri> result = surfaceTextureFuture
                .thenApply(texture -> {
                    // The surface is reused across loads instead of being wrapped again around the
                    // same texture.
                    if (surface == null) {
                        surface = new Surface(texture);
                    }
                    return texture;
                })
                .thenApplyAsync(texture -> (TextureRendererImpl) new MultiCaseSupplier(this, uri, 10).get())
                .thenApplyAsync(renderer -> (Uri) new VideoPrepareFunction(this, uri, 0).apply(renderer), MelodyThreads.SerialExecutors.mainExecutor)
                .thenCompose(loaded -> (CompletableFuture<Uri>) new SourceUpdateFunction(this, uri, attempt, 9).apply(loaded));
        // exceptionally returns a separate future, so the returned result still completes
        // exceptionally for callers.
        result.exceptionally(new ResultMapper(99));
        return result;
    }

    /** Takes a prepared renderer for uri: the old player is released and the new one starts. */
    public static Uri prepareWithRenderer(MelodyVideoAnimationView view, Uri uri, TextureRendererImpl renderer) {
        // The view has moved on to another uri (or reset to null), so this renderer is discarded
        // and null is returned.
        if (!Objects.equals(uri, view.videoUri)) {
            renderer.release();
            return null;
        }
        // The old player is released only if it is a different object, so handing in the current
        // player again does not release it.
        if (view.player != null && view.player != renderer) {
            view.player.release();
        }
        view.player = renderer;
        renderer.setLooping(view.mLooping);
        renderer.startPlayer();
        Logger2.debug(TAG, "prepareWithRenderer " + uri);
        return uri;
    }

    /** Scales the texture so the whole video shows centred in the view. */
    public void adjustVideoSize(int width, int height) {
        // The size is stored before the guard, so a view still at zero size is scaled later in
        // onSizeChanged.
        mVideoWidth = width;
        mVideoHeight = height;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0 || width <= 0 || height <= 0) {
            return;
        }
        // TextureView stretches content to the view, and these factors undo that stretch. For
        // example, in a 1080x1920 view with a 1920x1080 video, scale = min(0.5625, 1.78) = 0.5625.
        // That gives scaleX = 1.0 and scaleY = 607.5 / 1920 ≈ 0.316, so the video appears full
        // width and 607.5 px tall, centred on (540, 960).
        float scale = Math.min((float) viewWidth / width, (float) viewHeight / height);
        float scaleX = width * scale / viewWidth;
        float scaleY = height * scale / viewHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before any video size is known, both values are 0 and the guard returns without a
        // transform.
        adjustVideoSize(mVideoWidth, mVideoHeight);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void startPlayback() {
        if (player != null) {
            player.startPlayer();
        }
    }

    public void pausePlayback() {
        if (player != null) {
            player.pausePlayer();
        }
    }

    public void seekToPosition(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Seeks the video; the future completes with the position when the player reports the seek
     * done, or at once when there is no prepared player.
     */
    public CompletableFuture<Integer> seekTo(long positionMs) {
        CompletableFuture<Integer> done = new CompletableFuture<>();
        TextureRendererImpl current = player;
        // Seeking is done only on a prepared or started player. Otherwise the future completes
        // immediately with the requested position.
        if (current == null || !(current.isPrepared() || current.state == MediaPlayerHolder.STATE_STARTED)) {
            done.complete((int) positionMs);
            return done;
        }
        current.player.setOnSeekCompleteListener(mp -> done.complete((int) positionMs));
        current.seekTo((int) positionMs);
        return done;
    }

    /**
     * Completes when playback reaches the position (checked once a frame), or when the player is
     * gone or has finished.
     */
    public CompletableFuture<Void> waitForPosition(long positionMs) {
        CompletableFuture<Void> reached = new CompletableFuture<>();
        checkPosition(positionMs, reached);
        return reached;
    }

    private void checkPosition(long positionMs, CompletableFuture<Void> reached) {
        TextureRendererImpl current = player;
        // Waiting ends when there is no player, when it was released or completed, or when the
        // position is reached, so the future cannot wait on a dead player.
        if (current == null || current.state == MediaPlayerHolder.STATE_RELEASED
                || current.state == MediaPlayerHolder.STATE_COMPLETED || current.getCurrentPosition() >= positionMs) {
            reached.complete(null);
            return;
        }
        // Polls about once per 60 Hz frame through the view's message queue.
        postDelayed(() -> checkPosition(positionMs, reached), 16L);
    }

    /**
     * Plays once from the position; the future completes with the position the player stopped at
     * when that playback ends (at once, with the position, when there is no player).
     */
    public CompletableFuture<Integer> play(int position) {
        CompletableFuture<Integer> ended = new CompletableFuture<>();
        TextureRendererImpl current = player;
        if (current == null) {
            ended.complete(position);
            return ended;
        }
        // The end listener is registered before playback starts, so a quick completion is not
        // missed. Looping is turned off so that playback can reach completion.
        current.listeners.add(new PlaybackEndListener(ended));
        current.setLooping(false);
        // Playback starts only after the seek future completes, which avoids playing from the old
        // position.
        seekTo(position).thenRun(this::startPlayback);
        return ended;
    }

    /** Completes a play() future when the player finishes or is released, then unregisters. */
    private static final class PlaybackEndListener implements MediaPlayerHolder.Listener {
        private final CompletableFuture<Integer> ended;

        PlaybackEndListener(CompletableFuture<Integer> ended) {
            this.ended = ended;
        }

        @Override
        public void onStateChanged(MediaPlayerHolder holder, int what, int state) {
            // A completed player reports where it stopped; a released one reports 0.
            if (state == MediaPlayerHolder.STATE_COMPLETED || state == MediaPlayerHolder.STATE_RELEASED) {
                holder.listeners.remove(this);
                ended.complete(state == MediaPlayerHolder.STATE_COMPLETED ? holder.getCurrentPosition() : 0);
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /** Forgets the video: the player is released and the next load starts from scratch. */
    public void reset() {
        // Clearing videoUri makes any load still in flight discard its renderer in
        // prepareWithRenderer.
        videoUri = null;
        release(0);
    }

    /** Releases the player; reason 1 means the surface went away, so it is released too. */
    public void release(int reason) {
        if (player != null) {
            player.release();
            player = null;
        }
        // When the surface goes away, both the surface and its future are dropped, so the next
        // loadVideo creates a new future and waits for the new texture.
        if (reason == 1) {
            if (surface != null) {
                surface.release();
                surface = null;
            }
            surfaceTextureFuture = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching releases only the player. The surface and texture future are kept for a later
        // load.
        release(0);
        super.onDetachedFromWindow();
    }
}
