/*
 * A process-wide singleton, created lazily when Holder is first touched, that keeps at most one
 * sample MediaPlayer in player and tracks it in state. pause and stop read player into a local
 * once, so a concurrent stop nulling the field cannot cause a null dereference partway through.
 */
package util;

import android.media.MediaPlayer;

/**
 * The shared player of short sample sounds (the control guide's samples). One MediaPlayer at a
 * time: a new sample stops and releases the previous one.
 */
public final class MediaPlayerManager {
    private static final String TAG = "MelodyMediaPlayer";
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    public static final class Holder {
        public static final MediaPlayerManager INSTANCE = new MediaPlayerManager();
    }

    public volatile MediaPlayer player;
    public volatile int state = STATE_IDLE;

    /** Starts player; a player in a wrong state is only logged. */
    public static void startPlayer(MediaPlayer player) {
        // Changes neither the manager's state nor its player field.
        try {
            player.start();
        } catch (IllegalStateException e) {
            Logger2.log(6, TAG, "startPlayer", e);
        }
    }

    public boolean hasPlayer() {
        return this.player != null;
    }

    /** Pauses a playing sample (state 3), so it can be resumed. */
    public void pause() {
        MediaPlayer current = this.player;
        if (current != null && this.state == STATE_PLAYING) {
            try {
                current.pause();
                // The state changes only when pause succeeds; on IllegalStateException it stays
                // PLAYING.
                this.state = STATE_PAUSED;
            } catch (IllegalStateException e) {
                Logger2.log(6, TAG, "pause", e);
            }
        }
    }

    /** Stops and releases the current sample. */
    public void stop() {
        MediaPlayer current = this.player;
        // The fields are cleared first, so other threads stop seeing the old player before it is
        // stopped and released.
        this.player = null;
        this.state = STATE_IDLE;
        if (current != null) {
            try {
                current.stop();
            } catch (IllegalStateException e) {
                Logger2.debug(TAG, "stop before prepared");
            }
            // Release runs even when stop threw, so an unprepared player is still freed.
            current.release();
        }
    }

    /** Back to idle with no player. */
    public void reset() {
        stop();
    }
}
