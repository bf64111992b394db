/*
 * Runs when an asynchronously prepared player is ready and compares it with manager.player to
 * decide whether it still belongs to the manager before touching manager.state.
 */
package util;

import android.media.MediaPlayer;

/**
 * Prepared-callback of a sample created for MediaPlayerManager. With autoStart the sample starts
 * at once (state 2); without it the sample waits paused (state 3). A player the manager has
 * already replaced is released instead. kind is the owner's sample group (1: control guide).
 */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayerManager manager;
    public final boolean autoStart;
    public final int kind;

    public PlayerPreparedListener(MediaPlayerManager manager, boolean autoStart, int kind) {
        this.manager = manager;
        this.autoStart = autoStart;
        this.kind = kind;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The manager may have switched to another player while this one was preparing. Releasing
        // the stale player here keeps it from playing over the current sample and from holding its
        // native resources.
        if (this.manager.player != mediaPlayer) {
            mediaPlayer.release();
            return;
        }
        if (this.autoStart) {
            // The state is written before the start, so readers see playing as soon as sound can
            // begin.
            this.manager.state = MediaPlayerManager.STATE_PLAYING;
            MediaPlayerManager.startPlayer(mediaPlayer);
        } else {
            this.manager.state = MediaPlayerManager.STATE_PAUSED;
        }
        Logger2.debug("MelodyMediaPlayer", "onPrepared kind=" + this.kind + " autoStart=" + this.autoStart);
    }
}
