/*
 * Keeps one lazily created instance whose play and stop are synchronized, so a new play always
 * releases the previous MediaPlayer before building the next. play prepares synchronously on the
 * caller's thread and throws IOException when the file cannot be opened. playState is written by
 * play, stop and the completion callback.
 */
package util;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * Plays the preview audio of the spatial-audio page: one player for the app, a new file replaces
 * the one playing. playState: 0 idle, 1 playing, 2 stopped.
 */
public final class ZendeDexPlayer {
    private static final String TAG = "ZendeDexPlayer";
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_STOPPED = 2;

    /** The one player. */
    public static final class Holder {
        /**
         * The nested holder defers creating the instance until Holder is first used, and class
         * initialization makes that creation happen exactly once.
         */
        public static final ZendeDexPlayer INSTANCE = new ZendeDexPlayer();

        private Holder() {
        }
    }

    public int playState = STATE_IDLE;
    private MediaPlayer mPlayer;

    private ZendeDexPlayer() {
    }

    public synchronized void play(File file, boolean looping) throws IOException {
        release();
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setDataSource(file.getAbsolutePath());
        player.setLooping(looping);
        // While looping, MediaPlayer does not report completion, so playState stays playing until
        // stop.
        player.setOnCompletionListener(mp -> playState = STATE_STOPPED);
        player.prepare();
        player.start();
        mPlayer = player;
        playState = STATE_PLAYING;
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            // stop throws IllegalStateException in states where stopping is not allowed; the
            // player is released anyway.
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                Logger2.log(5, TAG, "stop", e);
            }
        }
        release();
        playState = STATE_STOPPED;
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
