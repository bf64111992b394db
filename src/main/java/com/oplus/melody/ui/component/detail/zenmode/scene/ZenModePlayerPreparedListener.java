/*
 * Prepared callback that records which path the shared ZenModeAudioPlayer now holds and starts it
 * if autoPlay was requested.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import android.media.MediaPlayer;

public final class ZenModePlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    public final ZenModeAudioPlayer player;

    public final String path;

    public final boolean autoPlay;

    public ZenModePlayerPreparedListener(ZenModeAudioPlayer zenModeAudioPlayer, String path, boolean autoPlay) {
        this.player = zenModeAudioPlayer;
        this.path = path;
        this.autoPlay = autoPlay;
    }

    // Records the prepared path and starts playback right away when requested
    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        ZenModeAudioPlayer audioPlayer = this.player;
        audioPlayer.path = this.path;
        audioPlayer.state = ZenModeAudioPlayer.STATE_SET;
        if (this.autoPlay) {
            audioPlayer.state = ZenModeAudioPlayer.STATE_PLAYING;
            // Starts the player stored in ZenModeAudioPlayer, not the callback argument, so it
            // relies on that field still holding the player that just prepared.
            audioPlayer.mediaPlayer.start();
        }
    }
}
