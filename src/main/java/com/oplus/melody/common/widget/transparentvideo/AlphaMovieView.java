/*
 * Plays one video source into a transparent TextureView through a MediaPlayer and tracks the
 * player's lifecycle in playerState. Preparation needs both a source and the texture's surface,
 * and these can arrive in either order. setVideoFromUri stores the source,
 * onSurfaceTextureAvailable wraps the surface, and whichever comes second completes sourceFuture,
 * which runs the consumer registered on it. The caller waits on the returned prepared future
 * before calling start. start, pause and stop act only from the states that allow them.
 * releasePlayer runs on a new source, on surface loss and on detach; it drops the player and
 * resets the state.
 */
package com.oplus.melody.common.widget.transparentvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.util.concurrent.CompletableFuture;

import app.callbacks.CompletionListener;
import app.callbacks.DispatchConsumer;
import app.callbacks.ErrorListener;
import app.callbacks.PreparedListener;
import util.Logger2;

/**
 * Plays a short product video in a TextureView, which (unlike a SurfaceView) can be drawn with
 * transparency over the page. The alpha-matte compositing of the original renderer is not done
 * here: frames are shown as decoded.
 * <p>
 * States: DEFAULT_STATE (nothing set), 1 source set, 2 preparing, 3 prepared, 4 playing,
 * 5 completed, 6 paused, 7 stopped, 8 error.
 */
public class AlphaMovieView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "AlphaMovieView";
    public static final int DEFAULT_STATE = 0;
    public static final int STATE_SOURCE_SET = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_STOPPED = 7;
    public static final int STATE_ERROR = 8;

    /**
     * Holds one of the STATE_ constants; start, pause and stop read it to decide whether the
     * MediaPlayer call is allowed.
     */
    public volatile int playerState = DEFAULT_STATE;
    /** The source whose preparation the prepared future reports. */
    public volatile Uri preparedResult;
    /**
     * Read only when a player is built in onSourceReady, so a change takes effect with the next
     * prepared source.
     */
    public boolean looping;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Uri source;
    /**
     * Completed with the source once a surface exists; replaced on every new source and on surface
     * loss, so each source and surface pair is completed afresh.
     */
    private CompletableFuture<Uri> sourceFuture = new CompletableFuture<>();
    /**
     * Handed to the caller of setVideoFromUri and to the prepared listener; it fails exceptionally
     * when the player can't be set up.
     */
    private CompletableFuture<Object> preparedFuture = new CompletableFuture<>();

    public AlphaMovieView(Context context) {
        this(context, null);
    }

    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    /**
     * Sets the video to play. The returned future completes with the source once the player has
     * prepared it (when the view's surface exists), so the caller can start playback then.
     */
    public CompletableFuture<Object> setVideoFromUri(Uri uri) {
        // Releases the old MediaPlayer before the new source is taken.
        releasePlayer();
        source = uri;
        preparedResult = uri;
        playerState = STATE_SOURCE_SET;
        sourceFuture = new CompletableFuture<>();
        preparedFuture = new CompletableFuture<>();
        sourceFuture.thenAccept(new DispatchConsumer(this, 0));
        // Without a surface the future stays pending; onSurfaceTextureAvailable later completes it
        // with this same source.
        if (surface != null) {
            sourceFuture.complete(uri);
        }
        return preparedFuture;
    }

    /** Called once both the source and the surface exist: prepares the player asynchronously. */
    public void onSourceReady() {
        Uri uri = source;
        // Both are needed; if either is missing, the method returns without building a player.
        if (uri == null || surface == null) {
            return;
        }
        try {
            MediaPlayer player = new MediaPlayer();
            player.setSurface(surface);
            player.setLooping(looping);
            player.setOnPreparedListener(new PreparedListener(this, preparedFuture));
            player.setOnErrorListener(new ErrorListener(this));
            player.setOnCompletionListener(new CompletionListener(this, 0));
            player.setDataSource(getContext(), uri);
            // Stored before prepareAsync so that releasePlayer can release it while it is still
            // preparing.
            mediaPlayer = player;
            playerState = STATE_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            Logger2.log(6, TAG, "onSourceReady", e);
            playerState = STATE_ERROR;
            preparedFuture.completeExceptionally(e);
        }
    }

    /** Starts or resumes playback; only a prepared, paused or completed player starts. */
    public void start() {
        MediaPlayer player = mediaPlayer;
        // COMPLETED is accepted so a finished, non-looping video can start again; SOURCE_SET,
        // PREPARING, STOPPED and ERROR are ignored.
        if (player != null && (playerState == STATE_PREPARED || playerState == STATE_PAUSED || playerState == STATE_COMPLETED)) {
            player.start();
            playerState = STATE_STARTED;
        }
    }

    public void pause() {
        MediaPlayer player = mediaPlayer;
        if (player != null && playerState == STATE_STARTED) {
            player.pause();
            playerState = STATE_PAUSED;
        }
    }

    public void stop() {
        MediaPlayer player = mediaPlayer;
        // start doesn't accept STATE_STOPPED, so playback after stop needs a new setVideoFromUri.
        if (player != null && (playerState == STATE_STARTED || playerState == STATE_PAUSED || playerState == STATE_COMPLETED)) {
            player.stop();
            playerState = STATE_STOPPED;
        }
    }

    public boolean isPlaying() {
        // Reads the tracked state rather than asking the MediaPlayer.
        return playerState == STATE_STARTED;
    }

    private void releasePlayer() {
        MediaPlayer player = mediaPlayer;
        // Clears the field before releasing, so no other method picks up a player that is being
        // released.
        mediaPlayer = null;
        if (player != null) {
            player.release();
        }
        playerState = DEFAULT_STATE;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A source set earlier is completed into the source future now that a surface exists.
        surface = new Surface(surfaceTexture);
        if (source != null) {
            sourceFuture.complete(source);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released first, while the surface it renders to is still valid.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // A new surface prepares the source again.
        sourceFuture = new CompletableFuture<>();
        sourceFuture.thenAccept(new DispatchConsumer(this, 0));
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching releases the player but keeps the source and the surface.
        releasePlayer();
        super.onDetachedFromWindow();
    }
}
