/*
 * Wraps one MediaPlayer in an explicit state machine, so callers check the holder's state rather
 * than meet the player's IllegalStateException. Playback commands act only in the states the
 * player accepts them in, and change state through setState, which also tells every listener. The
 * constructor registers the holder as the player's own prepared, completion and error listener, so
 * those callbacks move it to PREPARED, COMPLETED or ERROR. init or preparePlayer must run first;
 * until then start, pause, stop and seek do nothing. release ends the cycle.
 */
package util;

import android.media.MediaPlayer;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A MediaPlayer for one uri with its state. Listeners hear every state change; a released holder
 * (STATE_RELEASED) takes no more commands.
 */
public class MediaPlayerHolder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "MediaPlayerHolder";
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_RELEASED = 6;
    public static final int STATE_ERROR = 7;

    /** Hears the state changes of a holder; what is the MediaPlayer code that caused it (0: none). */
    public interface Listener {
        void onStateChanged(MediaPlayerHolder holder, int what, int state);
    }

    public final MediaPlayer player = new MediaPlayer();
    public final Uri uri;
    /**
     * Volatile because the player's callbacks and the callers may run on different threads; in
     * this class it is written only through setState, so listeners hear every change.
     */
    public volatile int state = STATE_IDLE;
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside onStateChanged without
     * disturbing the loop in setState.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public MediaPlayerHolder(Uri uri) {
        this.uri = uri;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public void setLooping(boolean looping) {
        if (state != STATE_RELEASED) {
            player.setLooping(looping);
        }
    }

    /** Sets the data source and prepares synchronously; false (and STATE_ERROR) when that fails. */
    public boolean init() {
        try {
            // A MediaPlayer accepts a data source only while idle, so a second call to init or
            // preparePlayer ends in the catch with STATE_ERROR.
            player.setDataSource(AppContext.context, uri);
            onBeforePrepare();
            player.prepare();
            setState(0, STATE_PREPARED);
            return true;
        } catch (Exception e) {
            Logger2.log(6, TAG, "init " + uri, e);
            setState(0, STATE_ERROR);
            return false;
        }
    }

    /** Subclasses attach their output before the player is prepared. */
    protected void onBeforePrepare() {
    }

    /** Prepares asynchronously; onPrepared moves to STATE_PREPARED. */
    public void preparePlayer() {
        try {
            player.setDataSource(AppContext.context, uri);
            onBeforePrepare();
            // PREPARING is set before prepareAsync, so listeners see it before the PREPARED that
            // onPrepared reports.
            setState(0, STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            Logger2.log(6, TAG, "preparePlayer " + uri, e);
            setState(0, STATE_ERROR);
        }
    }

    public boolean isPrepared() {
        // STARTED is not included, so the playback commands test it alongside this check.
        return state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    public boolean isPlaying() {
        // Also asks the player, so a holder that reads STARTED while the player is not actually
        // playing reports false.
        return state == STATE_STARTED && player.isPlaying();
    }

    public void start() {
        startPlayer();
    }

    public void startPlayer() {
        // From COMPLETED, MediaPlayer.start plays again from the beginning; from STARTED the call
        // only reasserts the state and notifies listeners again.
        if (isPrepared() || state == STATE_STARTED) {
            player.start();
            setState(0, STATE_STARTED);
        }
    }

    public void pausePlayer() {
        if (state == STATE_STARTED) {
            player.pause();
            setState(0, STATE_PAUSED);
        }
    }

    /** Stops playing and goes back to the start; the holder stays usable. */
    public void stopPlayer() {
        if (state == STATE_STARTED || state == STATE_PAUSED) {
            // Uses pause plus seekTo(0) instead of MediaPlayer.stop, because a stopped player
            // would need another prepare; leaving it PAUSED lets startPlayer resume from position
            // 0.
            player.pause();
            player.seekTo(0);
            setState(0, STATE_PAUSED);
        }
    }

    public void seekTo(int position) {
        if (isPrepared() || state == STATE_STARTED) {
            player.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        // Returns 0 in IDLE, PREPARING, ERROR and RELEASED, where the player is not asked.
        return isPrepared() || state == STATE_STARTED ? player.getCurrentPosition() : 0;
    }

    public void releasePlayer() {
        release();
    }

    public void release() {
        if (state == STATE_RELEASED) {
            return;
        }
        player.release();
        // Listeners are cleared only after they have heard RELEASED; the early return above keeps
        // a second release from notifying twice.
        setState(0, STATE_RELEASED);
        listeners.clear();
    }

    protected void setState(int what, int newState) {
        // The state is written before notifying, so a listener reading holder.state sees the new
        // value; listeners run on the thread that called setState.
        this.state = newState;
        for (Listener listener : listeners) {
            listener.onStateChanged(this, what, newState);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setState(0, STATE_PREPARED);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A looping player keeps STARTED when it wraps around; only a non-looping end becomes
        // COMPLETED, from which startPlayer starts again.
        if (!mediaPlayer.isLooping()) {
            setState(0, STATE_COMPLETED);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger2.log(6, TAG, "onError what=" + what + " extra=" + extra);
        setState(what, STATE_ERROR);
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion; the what code is passed through to listeners.
        return true;
    }
}
